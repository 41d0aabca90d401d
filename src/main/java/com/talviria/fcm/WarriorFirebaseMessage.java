/*
 * Registers this device's FCM token with a push-advert server. A lazily created singleton stores
 * the app id, which init reads from game config key "statistics_app_key". sendToken2Server wraps
 * sendMsg in a handler given to HttpThread, and sendMsg sends one blocking HTTPS GET with the id
 * and token in the query string. init must run before the first upload, otherwise the app id is
 * formatted as "null". checkTokenChanged only fetches the current token and logs it; it uploads
 * nothing.
 */
package com.talviria.fcm;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.talviria.core.WarriorGame;
import com.talviria.thread.HttpThread;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.net.ssl.HttpsURLConnection;

public class WarriorFirebaseMessage {
    private static final String TAG = "Warrior FireBaseMessage";
    /**
     * The placeholders are filled in order with appId, appsflyerId (always empty here) and token.
     */
    private static final String URL = "https://advert.game-service.example/advertpush/firebase/register?appId=%s&appsflyerId=%s&token=%s";
    private static WarriorFirebaseMessage m_Inst = null;
    private String m_AppId;
    private boolean m_IsInited = false;

    public static WarriorFirebaseMessage getInstance() {
        if (m_Inst == null) {
            m_Inst = new WarriorFirebaseMessage();
        }
        return m_Inst;
    }

    public WarriorFirebaseMessage() {
        m_AppId = null;
    }

    public void init() {
        // A second call logs an error and returns, so the app id is read from config only once.
        if (m_IsInited) {
            Log.e(TAG, "SDK重复初始化");
            return;
        }

        m_AppId = WarriorGame.getInstance().getGameConfig("statistics_app_key");
        m_IsInited = true;
     }

    public void checkTokenChanged() {
        // getToken is asynchronous; the listener runs later, after the token fetch finishes or
        // fails.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }

                // The token is only logged here; it is not passed to sendToken2Server.
                String token = task.getResult();
                Log.d(TAG, "token : " + token);
            }
        });
    }

    public void sendToken2Server(String pToken) {
        // sendMsg runs only when HttpThread invokes this handler's action, not during this call.
        HttpThread.getInstance().addHandler(new com.talviria.thread.Handler() {
            @Override
            public void action() {
                sendMsg(pToken);
            }
        });
    }

    private void sendMsg(String pToken) {
        try {
            // Example: appId "abc" and token "t1" give
            // "...register?appId=abc&appsflyerId=&token=t1".
            String urlValue = String.format(URL, this.m_AppId, "", pToken);
            // The full URL, token included, is logged only in debug mode.
            if (WarriorGame.getInstance().getDebugMode()) {
                Log.e(TAG, urlValue);
            }
            java.net.URL url = new java.net.URL(urlValue);
            HttpsURLConnection httpUrlConnection = (HttpsURLConnection)url.openConnection();
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.setRequestProperty("accept","*/*");
            httpUrlConnection.setRequestProperty("connection", "Keep-Alive");
            httpUrlConnection.setRequestProperty("user-agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // Connect and read each time out after 6 seconds; a timeout throws and ends in the
            // catch below.
            httpUrlConnection.setConnectTimeout(6 * 1000);
            httpUrlConnection.setReadTimeout(6 * 1000);

            httpUrlConnection.connect();
            // Only a 200 response is read; any other status is logged once, with no retry.
            if (httpUrlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                InputStream inputStream = httpUrlConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
                StringBuffer stringBuffer = new StringBuffer();
                String temp;
                // readLine drops line breaks, so a body of several lines is logged as one joined
                // string.
                while((temp=bufferedReader.readLine())!=null){
                    stringBuffer.append(temp);
                }

                Log.d(TAG, "sendMsg result : " + stringBuffer.toString());
            } else {
                Log.d(TAG, "sendMsg error : " + httpUrlConnection.getResponseCode());
            }
        }catch (Exception e) {
            Log.d(TAG, "sendMsg exception : " + e.getMessage());
        }
    }
}
