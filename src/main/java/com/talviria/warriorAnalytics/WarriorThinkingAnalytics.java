package com.talviria.warriorAnalytics;

import android.util.Log;

import com.talviria.gameServer.core.WarriorGameServer;
import com.talviria.gameServer.login.WarriorGameServerLogin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * User properties and the game's common (super) properties of the analytics. A user property is
 * sent with its operation ("set", "setOnce", "add", ...) to the game server.
 */
public class WarriorThinkingAnalytics {
    private static final String TAG = "WarriorThinking";
    private static WarriorThinkingAnalytics m_Inst;

    private volatile WarriorThinkingSetSuperPropertiesListener m_SuperPropertiesDelegate;

    public static synchronized WarriorThinkingAnalytics getInstance() {
        if (m_Inst == null) {
            m_Inst = new WarriorThinkingAnalytics();
        }
        return m_Inst;
    }

    public void setDynamicSuperPropertiesDelegate(WarriorThinkingSetSuperPropertiesListener delegate) {
        m_SuperPropertiesDelegate = delegate;
    }

    /**
     * The delegate's properties of the moment, or none before a delegate is set.
     */
    JSONObject getSuperProperties() {
        WarriorThinkingSetSuperPropertiesListener delegate = m_SuperPropertiesDelegate;
        JSONObject properties = delegate == null ? null : delegate.getGameInfo();
        return properties == null ? new JSONObject() : properties;
    }

    public void setUserProperties(String type, JSONObject properties) {
        try {
            JSONObject body = new JSONObject();
            body.put("type", type);
            body.put("userId", WarriorGameServerLogin.getInstance().getUserId());
            body.put("properties", properties);
            WarriorAnalytics.post(WarriorGameServer.getInstance().getAnalyticsUserUrl(), body);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * The install attribution (media_source, campaign, af_ad) is kept once per user.
     */
    public void setNewUserConversionData(Map<String, String> data) {
        setUserProperties("setOnce", new JSONObject(data));
    }
}
