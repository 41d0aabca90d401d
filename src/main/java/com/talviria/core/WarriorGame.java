package com.talviria.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.talviria.adjust.WarriorAdjust;
import com.talviria.common.WarriorGameInfo;
import com.talviria.fcm.WarriorFirebaseMessage;
import com.talviria.firebaseAnalytics.WarriorFirebaseAnalytics;
import com.talviria.gameServer.core.WarriorGameServer;
import com.talviria.gameServer.login.thirdPartyLogin.WarriorFacebookLogin;
import com.talviria.gameServer.login.thirdPartyLogin.WarriorGoogleLogin;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Core of the Warrior SDK: loads the settings xml, starts the parts that need the activity and
 * passes the activity's lifecycle on to them.
 */
public class WarriorGame {
    private static final String TAG = "WarriorGame";
    private static WarriorGame m_Inst;

    /**
     * LTV events in the order of their revenue thresholds, each read from its own setting.
     */
    private static final String[] LTV_EVENTS = {"Initial_ltv", "firstltv", "secondeltv", "thirdltv"};
    private static final String[] LTV_KEYS = {"warrior_ltv_initial_revenue", "warrior_ltv_first_revenue", "warrior_ltv_second_revenue", "warrior_ltv_third_revenue"};

    private final Map<String, String> m_GameConfig = new HashMap<>();
    private volatile boolean m_IsDebug = false;

    public static synchronized WarriorGame getInstance() {
        if (m_Inst == null) {
            m_Inst = new WarriorGame();
        }
        return m_Inst;
    }

    /**
     * Reads every <param name value/> of the xml before anything else starts, because the parts
     * started here read their settings at once.
     */
    public void init(Activity activity, int xmlResId) {
        try {
            XmlResourceParser parser = activity.getResources().getXml(xmlResId);
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "param".equals(parser.getName())) {
                    m_GameConfig.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                }
            }
            parser.close();
        } catch (Exception e) {
            Log.e(TAG, "read sdk params failed: " + e.getMessage());
        }
        WarriorGameServer.getInstance().init(activity, getGameConfig("warrior_server_url"));
        WarriorGameInfo.getInstance().init(activity);
        WarriorAdjust.getInstance().parseEventParams(getGameConfig("warrior_adjust_event_tokens"));
        WarriorFirebaseAnalytics.getInstance().init(activity);
        WarriorFirebaseMessage.getInstance().init();
    }

    public void setDebugMode(boolean isDebug) {
        m_IsDebug = isDebug;
    }

    public boolean getDebugMode() {
        return m_IsDebug;
    }

    /**
     * Returns "" for a key the settings do not have.
     */
    public String getGameConfig(String key) {
        String value = m_GameConfig.get(key);
        return value == null ? "" : value;
    }

    /**
     * The LTV events whose ad revenue threshold the total has reached.
     */
    public List<String> getLtvEvent(long ltvSec, double totalAdRevenue, int totalAdNum) {
        List<String> events = new ArrayList<>();
        for (int i = 0; i < LTV_EVENTS.length; i++) {
            String threshold = getGameConfig(LTV_KEYS[i]);
            if (!threshold.equals("") && totalAdRevenue >= Double.parseDouble(threshold)) {
                events.add(LTV_EVENTS[i]);
            }
        }
        return events;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WarriorGoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        WarriorFacebookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onResume() {
        WarriorGameInfo.getInstance().onResume();
    }

    public void onPause() {
        WarriorGameInfo.getInstance().onPause();
    }

    public void onDestroy() {
        WarriorGameInfo.getInstance().onDestroy();
    }
}
