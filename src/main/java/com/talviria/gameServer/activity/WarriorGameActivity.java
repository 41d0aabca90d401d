/*
 * Fetches activity configs from the game server for a given country, version and activity type,
 * parses them into WarriorActivityData, and reports the result to both the caller's callback and
 * WarriorAnalytics. requestActivityData builds the URL and gives HttpThread a handler that runs
 * doHttpGetRequestActivityData. That method sends one blocking GET, parses the "data" array, calls
 * the callback and then logs a timing event. The event's state is 1 for success, 2 for a non-200
 * status and 3 for an exception.
 */
package com.talviria.gameServer.activity;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talviria.core.WarriorGame;
import com.talviria.thread.HttpThread;
import com.talviria.warriorAnalytics.WarriorAnalytics;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class WarriorGameActivity {
    private static final String TAG = "WarriorGameActivity";
    private static WarriorGameActivity m_Inst = null;

    public static WarriorGameActivity getInstance() {
        if (m_Inst == null) {
            m_Inst = new WarriorGameActivity();
        }
        return m_Inst;
    }

    public void requestActivityData(String countryCode, String version, String activityType, final WarriorGameActivityCallback callback) {
        // The app id comes from config key "warrior_server_app_id"; all four values are placed in
        // the query string as given.
        final String url = String.format("https://api.game-service.example/prod-game-api/client/activeConfigs?appId=%s&type=%s&version=%s&country=%s",
                WarriorGame.getInstance().getGameConfig("warrior_server_app_id"), activityType, version, countryCode);

        // The callback is invoked from inside this handler's action, not during
        // requestActivityData.
        HttpThread.getInstance().addHandler(new com.talviria.thread.Handler() {
            @Override
            public void action() {
                doHttpGetRequestActivityData(url, callback);
            }
        });
    }

    private void doHttpGetRequestActivityData(String url, final WarriorGameActivityCallback callback) {
        // The start time is taken before connecting. The reported deltatime therefore covers the
        // network, the parsing and, on success, the time spent in onSuccess.
        long beginTime = System.currentTimeMillis();
        try {
            java.net.URL url_warrior = new java.net.URL(url);
            HttpsURLConnection httpUrlConnection = (HttpsURLConnection)url_warrior.openConnection();
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.setRequestProperty("accept","*/*");
            httpUrlConnection.setRequestProperty("connection", "Keep-Alive");
            httpUrlConnection.setRequestProperty("user-agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            httpUrlConnection.setRequestProperty("Content-Type", "application/json");
            // Connect and read each time out after 10 seconds; a timeout goes to the catch and is
            // reported as "1002".
            httpUrlConnection.setConnectTimeout(10*1000);
            httpUrlConnection.setReadTimeout(10*1000);
            httpUrlConnection.connect();

            if (httpUrlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                InputStream inputStream = httpUrlConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
                StringBuffer stringBuffer = new StringBuffer();
                String temp;
                while((temp=bufferedReader.readLine())!=null){
                    stringBuffer.append(temp);
                }
                String httpResult = stringBuffer.toString();
                if (WarriorGame.getInstance().getDebugMode()) {
                    Log.d(TAG, "httpGET result : " + httpResult);
                }

                // The response must be an object with a "data" array. A body that is not JSON, a
                // missing array or a bad entry throws, which leads to onFailed("1002") and state
                // 3.
                JSONObject json = JSONObject.parseObject(httpResult);
                JSONArray activities = json.getJSONArray("data");
                List<WarriorActivityData> listActivity = new ArrayList<>();
                for(int i=0;i<activities.size();i++){
                    JSONObject activity = activities.getJSONObject(i);
                    WarriorActivityData activityData = new WarriorActivityData(activity);
                    listActivity.add(activityData);
                }

                // If onSuccess throws, the catch below runs, so the callback then also receives
                // onFailed("1002") and state 3 is recorded.
                callback.onSuccess(listActivity);
                event2WarriorAnalytics(1, "", System.currentTimeMillis() - beginTime);
            } else {
                Log.d(TAG, "httpGET 访问url报错 : " + httpUrlConnection.getResponseCode());
                // The failure text is the HTTP status code as a string, for example "404".
                callback.onFailed(String.valueOf(httpUrlConnection.getResponseCode()));
                event2WarriorAnalytics(2, "", System.currentTimeMillis() - beginTime);
            }
        }catch (Exception e) {
            Log.e(TAG, "httpGET" + e.getMessage());
            // Every exception, whether from the network, parsing or the callback, is reported with
            // the same code "1002".
            callback.onFailed("1002");
            event2WarriorAnalytics(3, "", System.currentTimeMillis() - beginTime);
        }
    }

    /**
     * rState is 1, 2 or 3 as set by the caller. rReason is empty in every call here, and deltatime
     * is in milliseconds.
     */
    private void event2WarriorAnalytics(int rState, String rReason, long deltatime) {
        Map<String, Object> data = new HashMap<>();
        data.put("wre_request_activity_state", rState);
        data.put("wre_request_activity_reason", rReason);
        data.put("wre_request_activity_deltatime", deltatime);

        WarriorAnalytics.getInstance().event("wre_request_activity", data);
    }
}
