package com.vellalia.sdk.firebase;

import android.app.Activity;

import org.json.JSONObject;

public class FirebaseUtil {
    private static Activity mActivity;
    /**
     * Keeps the activity in a static field, replacing any earlier one.
     */
    public static void initSDK(Activity activity) {
        mActivity = activity;
    }

    public static void logEvent(String eventName, JSONObject jsonArg) {

    }

}
