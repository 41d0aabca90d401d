/*
 * Forwards analytics events: logEvent copies a JSON object's keys into a Bundle and sends it with
 * the event name to WarriorFirebaseAnalytics, while initSDK only stores the activity.
 */
package com.vellalia.sdk.firebase;

import android.app.Activity;
import android.os.Bundle;

import com.talviria.firebaseAnalytics.WarriorFirebaseAnalytics;

import org.json.JSONObject;

import java.util.Iterator;

public class FirebaseUtil {
    private static Activity mActivity;
    public static void initSDK(Activity activity) {
        mActivity = activity;
    }

    /**
     * Each top-level value goes into the event's Bundle as text.
     */
    public static void logEvent(String eventName, JSONObject jsonArg) {
        Bundle bundle = new Bundle();
        // An empty object yields an empty Bundle, so the event is still logged with no parameters.
        for (Iterator<String> it = jsonArg.keys(); it.hasNext(); ) {
            String key = it.next();
            bundle.putString(key, jsonArg.optString(key));
        }
        WarriorFirebaseAnalytics.getInstance().event(eventName, bundle);
    }

}
