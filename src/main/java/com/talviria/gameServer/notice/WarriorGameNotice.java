/*
 * Fetches the game's notices for one language and app version with a GET request that carries no
 * login token. The query holds the app id setting, the language and the version. The reply's data
 * array becomes a list of WarriorNoticeData in the server's order. Errors reach the callback as
 * the server's errorCode, as "1002" when the HTTP call fails, or as "1001" when it throws.
 */
package com.talviria.gameServer.notice;

import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talviria.core.WarriorGame;
import com.talviria.gameServer.core.WarriorGameServer;
import com.talviria.socket.WarriorHttpCallback;
import com.talviria.socket.WarriorHttpTools;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's notices for a language and app version. Reply {"errorCode":"200","data":[{id,title,content}]}.
 */
public class WarriorGameNotice {
    private static final String TAG = "WarriorGameNotice";
    private static WarriorGameNotice m_Inst;

    public static synchronized WarriorGameNotice getInstance() {
        if (m_Inst == null) {
            m_Inst = new WarriorGameNotice();
        }
        return m_Inst;
    }

    public void requestNoticeData(String language, String appVersion, final WarriorGameNoticeCallback callback) {
        // Uri.Builder percent-encodes each value; for example, version "1.0 beta" goes out as
        // "1.0%20beta".
        String url = Uri.parse(WarriorGameServer.getInstance().getNoticeUrl()).buildUpon()
                .appendQueryParameter("appId", WarriorGame.getInstance().getGameConfig("warrior_server_app_id"))
                .appendQueryParameter("language", language)
                .appendQueryParameter("version", appVersion)
                .build().toString();
        // getHeaders(false) leaves out the token, so notices can be fetched before login.
        WarriorHttpTools.doHttpGet(url, WarriorGameServer.getInstance().getHeaders(false), new WarriorHttpCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject json = JSON.parseObject(result);
                String errorCode = json.getString("errorCode");
                // Only the exact string "200" counts as success, and any other errorCode,
                // including null, goes to onFailed.
                if (!"200".equals(errorCode)) {
                    callback.onFailed(errorCode);
                    return;
                }
                List<WarriorNoticeData> list = new ArrayList<>();
                JSONArray array = json.getJSONArray("data");
                // A reply without a data array gives an empty list rather than a failure.
                for (int i = 0; array != null && i < array.size(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    WarriorNoticeData data = new WarriorNoticeData();
                    // getIntValue gives 0 when id is absent, and a missing title or content stays
                    // null.
                    data.instanceID = item.getIntValue("id");
                    data.title = item.getString("title");
                    data.content = item.getString("content");
                    list.add(data);
                }
                callback.onSuccess(list);
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e(TAG, "request notice failed, code: " + code);
                callback.onFailed("1002");
            }

            @Override
            public void onThrow(String msg) {
                Log.e(TAG, "request notice failed: " + msg);
                callback.onFailed("1001");
            }
        });
    }
}
