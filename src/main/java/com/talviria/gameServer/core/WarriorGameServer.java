/*
 * Holds the game server's base address and the app version, both set by init, and builds from them
 * the request URLs and headers that WarriorGameServerData and WarriorGameNotice send. Each URL
 * getter appends a fixed path to m_ServerUrl, so before init they return bare paths such as
 * "/client/notice". The headers mix settings read from WarriorGame on every call with the stored
 * app version and, when asked, the current login token.
 */
package com.talviria.gameServer.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.talviria.core.WarriorGame;
import com.talviria.gameServer.login.WarriorGameServerLogin;

import java.util.HashMap;
import java.util.Map;

/**
 * The game server's address, its request paths and the headers every request carries. The base
 * address comes from the setting warrior_server_url.
 */
public class WarriorGameServer {
    private static final String TAG = "WarriorGameServer";
    private static WarriorGameServer m_Inst;

    /**
     * Empty until init runs. It stays empty when warrior_server_url is missing from the settings,
     * because getGameConfig returns "" for a missing key.
     */
    private String m_ServerUrl = "";
    /**
     * Stays "" when the package lookup throws, since init only logs that error.
     */
    private String m_AppVersion = "";
    private boolean m_IsInited = false;

    public static synchronized WarriorGameServer getInstance() {
        if (m_Inst == null) {
            m_Inst = new WarriorGameServer();
        }
        return m_Inst;
    }

    public void init(Activity activity, String serverUrl) {
        m_ServerUrl = serverUrl;
        try {
            m_AppVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        // Set even when the version lookup failed, so isRequestDynamicFinish reports ready with an
        // empty app version.
        m_IsInited = true;
    }

    /**
     * The server settings are read from the local settings, so they are ready once init ran.
     */
    public boolean isRequestDynamicFinish() {
        return m_IsInited;
    }

    public String getAppVersion() {
        return m_AppVersion;
    }

    /**
     * Builds a new map on each call, so a caller can add to it. The notice request passes false
     * and needs no login; the save requests pass true. Settings missing from the xml go out as
     * empty header values.
     */
    public Map<String, String> getHeaders(boolean withToken) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-WRE-APP-ID", WarriorGame.getInstance().getGameConfig("warrior_server_app_id"));
        headers.put("X-WRE-APP-NAME", WarriorGame.getInstance().getGameConfig("warrior_server_app_name"));
        headers.put("X-WRE-VERSION", getAppVersion());
        headers.put("X-WRE-CHANNEL", WarriorGame.getInstance().getGameConfig("warrior_server_app_channel"));
        if (withToken) {
            headers.put("X-WRE-TOKEN", WarriorGameServerLogin.getInstance().getToken());
        }
        return headers;
    }

    public String getLoginUrl() { return m_ServerUrl + "/client/user/login"; }
    public String getNewLoginUrl() { return m_ServerUrl + "/client/user/loginByDevice"; }
    public String getBindAccountUrl() { return m_ServerUrl + "/client/user/bind"; }
    public String getUploadGameDataUrl() { return m_ServerUrl + "/client/gameData/upload"; }
    public String getRequestGameDataUrl() { return m_ServerUrl + "/client/gameData/get"; }
    public String getDeleteGameDataUrl() { return m_ServerUrl + "/client/gameData/delete"; }
    public String getNoticeUrl() { return m_ServerUrl + "/client/notice"; }
    public String getRedeemCodeRewardUrl() { return m_ServerUrl + "/client/redeemCode/reward"; }
    public String getCostRedeemCodeUrl() { return m_ServerUrl + "/client/redeemCode/cost"; }
    public String getCreateOrderUrl() { return m_ServerUrl + "/client/order/create"; }
    public String getVerifyOrderUrl() { return m_ServerUrl + "/client/order/verify"; }
    public String getCostOrderUrl() { return m_ServerUrl + "/client/order/cost"; }
    public String getReplenishOrderUrl() { return m_ServerUrl + "/client/order/replenish"; }
    public String getAnalyticsEventUrl() { return m_ServerUrl + "/client/analytics/event"; }
    public String getAnalyticsUserUrl() { return m_ServerUrl + "/client/analytics/user"; }
}
