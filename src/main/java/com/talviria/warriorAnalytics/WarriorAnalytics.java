/*
 * Builds analytics events and posts them to the game server. Both event overloads end in the
 * JSONObject form. That form merges the delegate's current common properties with the event's
 * params and wraps them with the event name, the user id and the client time. post is also used by
 * WarriorThinkingAnalytics for user properties. It sends the body through WarriorHttpTools without
 * waiting, and a failure is only logged.
 */
package com.talviria.warriorAnalytics;

import android.util.Log;

import com.talviria.gameServer.core.WarriorGameServer;
import com.talviria.gameServer.login.WarriorGameServerLogin;
import com.talviria.socket.WarriorHttpCallback;
import com.talviria.socket.WarriorHttpTools;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Sends the SDK's and the game's events to the game server, each with the common properties of
 * the moment and the logged-in user.
 */
public class WarriorAnalytics {
    private static final String TAG = "WarriorAnalytics";
    private static WarriorAnalytics m_Inst;

    public static synchronized WarriorAnalytics getInstance() {
        if (m_Inst == null) {
            m_Inst = new WarriorAnalytics();
        }
        return m_Inst;
    }

    /**
     * Called once the SDK has started: the app is active.
     */
    public void active() {
        event("active", new JSONObject());
    }

    public void event(String name, Map<String, Object> params) {
        JSONObject properties = new JSONObject();
        try {
            // A JSONException on one entry ends the loop, so the remaining entries are dropped,
            // but the event is still sent with what was already copied.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                properties.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        event(name, properties);
    }

    public void event(String name, JSONObject params) {
        try {
            JSONObject properties = new JSONObject();
            JSONObject common = WarriorThinkingAnalytics.getInstance().getSuperProperties();
            // Common properties are copied first and params second, so a param replaces a common
            // property of the same key, e.g. common {level:3} with params {level:5} sends level 5.
            for (Iterator<String> it = common.keys(); it.hasNext(); ) {
                String key = it.next();
                properties.put(key, common.opt(key));
            }
            for (Iterator<String> it = params.keys(); it.hasNext(); ) {
                String key = it.next();
                properties.put(key, params.opt(key));
            }
            JSONObject body = new JSONObject();
            body.put("event", name);
            body.put("userId", WarriorGameServerLogin.getInstance().getUserId());
            // The client clock in milliseconds at the time the event is built, not when HttpThread
            // later sends it.
            body.put("time", System.currentTimeMillis());
            body.put("properties", properties);
            post(WarriorGameServer.getInstance().getAnalyticsEventUrl(), body);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    static void post(String url, JSONObject body) {
        WarriorHttpTools.doHttpPost(url, body.toString(), WarriorGameServer.getInstance().getHeaders(false), new WarriorHttpCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e(TAG, "send failed, code: " + code);
            }

            @Override
            public void onThrow(String msg) {
                Log.e(TAG, "send failed: " + msg);
            }
        });
    }
}
