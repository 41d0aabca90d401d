/*
 * Passes named analytics events and their Bundle parameters to Firebase Analytics through a
 * singleton. init must be called once with a Context before any event. Events sent before init are
 * logged as errors and dropped, and later init calls are ignored.
 */
package com.talviria.firebaseAnalytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class WarriorFirebaseAnalytics {
    private static final String TAG = "Warrior fa";
    private static WarriorFirebaseAnalytics m_Inst = null;

    private FirebaseAnalytics m_FirebaseAnalytics;
    private boolean m_IsInited = false;

    public static WarriorFirebaseAnalytics getInstance() {
        if (m_Inst == null) {
            m_Inst = new WarriorFirebaseAnalytics();
        }
        return m_Inst;
    }

    public void init(Context pContext) {
        if (m_IsInited) {
            Log.e(TAG, "SDK重复初始化");
            return;
        }

        // Gets the shared FirebaseAnalytics instance for this context; event reuses it for every
        // call.
        m_FirebaseAnalytics = FirebaseAnalytics.getInstance(pContext);
        m_IsInited = true;
    }

    public void event(String pEventName, Bundle pProps) {
        if (!m_IsInited) {
            Log.e(TAG, "SDK未初始化");
            return;
        }
        m_FirebaseAnalytics.logEvent(pEventName, pProps);
    }
}
