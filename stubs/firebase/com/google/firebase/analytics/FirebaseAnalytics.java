// Stand-in for Firebase Analytics (not served): keeps every logged event so that a test can read it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {
    /** Every logEvent call as (name, params), in order. */
    public static final List<Pair<String, Bundle>> loggedEvents = Collections.synchronizedList(new ArrayList<Pair<String, Bundle>>());

    private static FirebaseAnalytics s_Inst;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (s_Inst == null) {
            s_Inst = new FirebaseAnalytics();
        }
        return s_Inst;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(new Pair<>(name, params));
    }
}
