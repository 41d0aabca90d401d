// Stand-in for Google UMP (not served): one consent information per process; the privacy options
// form is dismissed at once and counted. A test may make the consent form fail to load.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    /** How many times the privacy options form was shown. */
    public static volatile int privacyOptionsFormShown = 0;

    /** Set by a test: every consent form load fails at once, as after a network loss. */
    public static volatile boolean failFormLoad = false;

    private static final ConsentInformation s_Info = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) {
        return s_Info;
    }

    public static void loadConsentForm(Context context, final OnConsentFormLoadSuccessListener success,
                                       OnConsentFormLoadFailureListener failure) {
        if (failFormLoad) {
            failure.onConsentFormLoadFailure(new FormError(2, "offline"));
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> success.onConsentFormLoadSuccess(new ConsentForm()));
    }

    public static void showPrivacyOptionsForm(Activity activity, final ConsentForm.OnConsentFormDismissedListener listener) {
        privacyOptionsFormShown++;
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
