/*
 * Holds one process-wide AppLovin SDK handle. initMaxSDK fetches it for the activity, selects MAX
 * as mediation provider and starts initialization. The listener is called once AppLovin reports
 * that initialization has finished.
 */
package com.vellalia.sdk;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

/**
 * Starts the AppLovin MAX SDK; its ads may be made once it has called back.
 */
public class LeyoApplovinMaxManager {

    public interface LeyoApplovinMaxInitialListener {
        void onInitialized();
    }

    private static LeyoApplovinMaxManager mInstance;

    private AppLovinSdk mSdk;

    public static synchronized LeyoApplovinMaxManager getInstance() {
        if (mInstance == null) {
            mInstance = new LeyoApplovinMaxManager();
        }
        return mInstance;
    }

    public void initMaxSDK(Activity activity, final LeyoApplovinMaxInitialListener listener) {
        mSdk = AppLovinSdk.getInstance(activity);
        // Set before initializeSdk so that the SDK starts with this mediation provider.
        mSdk.setMediationProvider("max");
        mSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration config) {
                listener.onInitialized();
            }
        });
    }

    public void showDebugger() {
        // mSdk is only set by initMaxSDK, so a call made before that does nothing.
        if (mSdk != null) {
            mSdk.showMediationDebugger();
        }
    }
}
