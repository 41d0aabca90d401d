// Stand-in for the AppLovin SDK (not served): the configuration the SDK answers with.
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {
    /** The device locale's country (ISO alpha-2), "" when it has none. */
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
