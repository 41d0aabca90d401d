/*
 * Uploads, fetches and deletes the player's save on the game server. All three public calls go
 * through post, which answers "1000" at once when no login is active. Otherwise it sends the
 * parameters as JSON with the token headers and maps the reply for the caller: the data on
 * errorCode "200", the server's own errorCode otherwise, "1002" when the HTTP call fails and
 * "1001" when it throws. Upload and delete wrap their no-data callbacks with withoutData, so one
 * reply handler serves all three calls.
 */
package com.talviria.gameServer.gameData;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talviria.gameServer.core.WarriorGameServer;
import com.talviria.gameServer.login.WarriorGameServerLogin;
import com.talviria.socket.WarriorHttpCallback;
import com.talviria.socket.WarriorHttpTools;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The player's save on the game server. Every request needs a login; the reply is
 * {"errorCode":"200","data":...}, any other errorCode is passed to the caller.
 */
public class WarriorGameServerData {
    private static final String TAG = "WarriorGameServerData";
    private static WarriorGameServerData m_Inst;

    public static synchronized WarriorGameServerData getInstance() {
        if (m_Inst == null) {
            m_Inst = new WarriorGameServerData();
        }
        return m_Inst;
    }

    public void uploadGameData(String data, final WarriorGameServerDataUploadCallback callback) {
        Map<String, Object> param = new HashMap<>();
        // The save text goes in the body as {"data": ...}.
        param.put("data", data);
        post(WarriorGameServer.getInstance().getUploadGameDataUrl(), param, withoutData(callback::onSuccess, callback::onFailed));
    }

    public void requestGameData(WarriorGameServerDataRequestCallback callback) {
        // The body is an empty JSON object, so the request identifies the player only through the
        // token header. On success the callback gets the save text.
        post(WarriorGameServer.getInstance().getRequestGameDataUrl(), new HashMap<String, Object>(), callback);
    }

    public void deleteGameData(Activity act, final WarriorGameServerDataDeleteCallback callback) {
        post(WarriorGameServer.getInstance().getDeleteGameDataUrl(), new HashMap<String, Object>(), withoutData(callback::onSuccess, callback::onFailed));
    }

    /**
     * Upload and delete answer no data: only success or the error code reaches their callbacks.
     */
    private static WarriorGameServerDataRequestCallback withoutData(final Runnable onSuccess, final Consumer<String> onFailed) {
        return new WarriorGameServerDataRequestCallback() {
            @Override
            public void onSuccess(String data) {
                onSuccess.run();
            }

            @Override
            public void onFailed(String code) {
                onFailed.accept(code);
            }
        };
    }

    private void post(String url, Map<String, Object> param, final WarriorGameServerDataRequestCallback callback) {
        if (!WarriorGameServerLogin.getInstance().isLoginIn()) {
            // This check runs before any network call, so a logged-out caller hears "1000"
            // directly from this call, and all other results come through the HTTP callback.
            callback.onFailed("1000");
            return;
        }
        WarriorHttpTools.doHttpPost(url, JSON.toJSONString(param), WarriorGameServer.getInstance().getHeaders(true), new WarriorHttpCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject json = JSON.parseObject(result);
                String errorCode = json.getString("errorCode");
                // Only the exact string "200" counts as success. A reply without errorCode reaches
                // onFailed with null.
                if ("200".equals(errorCode)) {
                    String data = json.getString("data");
                    // A successful reply without data still succeeds, with "" in place of null.
                    callback.onSuccess(data == null ? "" : data);
                } else {
                    callback.onFailed(errorCode);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e(TAG, "request failed, code: " + code);
                // The HTTP code is only logged. The caller always gets "1002", whatever the code
                // was.
                callback.onFailed("1002");
            }

            @Override
            public void onThrow(String msg) {
                Log.e(TAG, "request failed: " + msg);
                callback.onFailed("1001");
            }
        });
    }
}
