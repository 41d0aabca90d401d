/*
 * Logs into a game server over HTTPS and holds the resulting session for the rest of the app. Each
 * public request method queues a Handler on HttpThread and returns at once. The matching private
 * worker then POSTs a JSON body with app headers and, on HTTP 200, stores uuid, token, userId and
 * the whole response in shared fields before calling the callback. Any other outcome reports an
 * analytics event (21 for a non-200 status, 22 for an exception) and calls onFailed with "1003".
 * The getters return null or false until a worker has succeeded at least once.
 */
package com.talviria.gameServer.login;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talviria.core.WarriorGame;
import com.talviria.gameServer.core.WarriorGameServer;
import com.talviria.gameServer.login.bridge.WarriorLogin;
import com.talviria.gameServer.login.newBridge.WarriorBindAccountResult;
import com.talviria.gameServer.login.newBridge.WarriorBindThridAccountCallback;
import com.talviria.gameServer.login.newBridge.WarriorLoginBridge;
import com.talviria.thread.Handler;
import com.talviria.thread.HttpThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class WarriorGameServerLogin {
    private static final String TAG = "WarriorGameServerLogin";
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static WarriorGameServerLogin m_Inst;
    private String m_Uuid = null;
    private String m_Token = null;
    private String m_UserId =null;
    /**
     * Parsed response body of the most recent successful login or bind; stays null until then.
     */
    private JSONObject m_LoginResult = null;
    private boolean m_IsLogin = false;
    private String m_GoogleBind = "0";
    private String m_FacebookBind = "0";
    private String m_IsConflict = "0";

    public static WarriorGameServerLogin getInstance() {
        if(m_Inst == null) {
            m_Inst = new WarriorGameServerLogin();
        }

        return m_Inst;
    }

    /**
     * The map is serialized to a JSON string inside the handler, so the map is read when
     * HttpThread runs it, not at the time of this call.
     */
    public void login(Map<String, Object> param, final WarriorGameServerLoginCallback callback) {
        HttpThread.getInstance().addHandler(new Handler() {
            @Override
            public void action() {
                loginGameServer(JSON.toJSONString(param), callback);
            }
        });
    }

    /**
     * Only queues the request; the outcome reaches the caller through the callback, on whichever
     * thread HttpThread runs handlers.
     */
    public void loginWithUserId(final String userId, final String deviceId, final WarriorGameServerLoginCallback callback) {
        HttpThread.getInstance().addHandler(new Handler() {
            @Override
            public void action() {
                loginGameServerByUserId(userId, deviceId, callback);
            }
        });
    }

    /**
     * Queued like the login calls; a successful bind also replaces the stored session fields.
     */
    public void bindThirdAccount(final String userId, final String deviceId, final String thirdAccountType, final String thirdAccountId, final WarriorBindThridAccountCallback<WarriorBindAccountResult> callback) {
        HttpThread.getInstance().addHandler(new Handler() {
            @Override
            public void action() {
                bindWithThirdAccount(userId, deviceId, thirdAccountType, thirdAccountId, callback);
            }
        });
    }

    public String getUuid() {
        return this.m_Uuid;
    }

    public String getUserId() {
        return this.m_UserId;
    }

    public String getToken() {
        return this.m_Token;
    }

    /**
     * Becomes true only after a worker has parsed a 200 response, and nothing in this class sets
     * it back to false.
     */
    public boolean isLoginIn() {
        return this.m_IsLogin;
    }

    /**
     * Callers must handle null here when no login or bind has succeeded yet.
     */
    public JSONObject getLoginResult() {
        if(m_LoginResult == null) {
            if(WarriorGame.getInstance().getDebugMode()) {
                Log.e(TAG, "WarriorGameServerLogin not logged in");
            }

            return null;
        }

        return m_LoginResult;
    }

    /**
     * param is already a JSON string; the callback is called once, after the try block, whatever
     * happens inside it.
     */
    private void loginGameServer(final String param, final WarriorGameServerLoginCallback callback) {

        String loginTime = "";

        boolean isSuccess = false;
        try {
            URL url = new URL(WarriorGameServer.getInstance().getLoginUrl());
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Connect and read each time out after 10000 ms, which is 10 seconds; a timeout
            // surfaces as an IOException and is reported as event 22.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // Header values come from game config keys, so the same request code can serve
            // different apps and channels.
            conn.setRequestProperty("X-WRE-APP-ID", WarriorGame.getInstance().getGameConfig("warrior_server_app_id"));
            conn.setRequestProperty("X-WRE-APP-NAME", WarriorGame.getInstance().getGameConfig("warrior_server_app_name"));
            conn.setRequestProperty("X-WRE-VERSION", WarriorGameServer.getInstance().getAppVersion());
            conn.setRequestProperty("X-WRE-CHANNEL", WarriorGame.getInstance().getGameConfig("warrior_server_app_channel"));

            OutputStream os = conn.getOutputStream();
            // getBytes uses the platform default charset, while the response is read as UTF-8.
            os.write(param.getBytes());

            // Reading the response code is what sends the request; only 200 counts as success, so
            // 201 or 204 take the failure branch.
            if(conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String readerLine = null;
                StringBuffer strJson = new StringBuffer();
                // readLine drops line breaks, so a multi-line body is joined with no separators;
                // this is harmless for JSON between tokens.
                while ((readerLine = br.readLine()) != null) {
                    strJson.append(readerLine);
                }

                JSONObject jsonObject = JSON.parseObject(strJson.toString());

                // getString returns null for a missing key, so a 200 body without "uuid" still
                // counts as success with a null uuid.
                m_Uuid = jsonObject.getString("uuid");
                m_Token = jsonObject.getString("token");
                m_UserId = jsonObject.getString("userId");
                loginTime = jsonObject.getString("loginTime");
                // The bind flags are handed to WarriorLogin, not kept in this object.
                WarriorLogin.getInstance().setGoogleBind(jsonObject.getString("googleBind"));
                WarriorLogin.getInstance().setFacebookBind(jsonObject.getString("facebookBind"));
                // Session state is written before the callback runs, so getters called from
                // onSuccess already see the new values.
                m_IsLogin = true;
                m_LoginResult = jsonObject;
                isSuccess = true;
                String loginResult = JSON.toJSONString(jsonObject);
                if(WarriorGame.getInstance().getDebugMode()) {
                   Log.d(TAG, "游戏服登陆成功! ："+loginResult);
                }
            } else {
                // For example, a 404 response is reported as "code:404" under event 21.
                String errorCode = "code:"+conn.getResponseCode();
                Log.d(TAG, "游戏服登陆失败 "+errorCode);
                WarriorLogin.getInstance().event2WarriorAnalytics2(21, errorCode);
            }
        } catch (IOException e) {
            String errorCode = e.getMessage();
            Log.d(TAG, "网络IO异常"+e.getMessage());
            WarriorLogin.getInstance().event2WarriorAnalytics2(22, errorCode);

        } catch (Exception e) {
            String errorCode = e.getMessage();
            Log.d(TAG, "其他异常"+e.getMessage());
            WarriorLogin.getInstance().event2WarriorAnalytics2(22, errorCode);

        }

        // On failure the fields are left untouched, so an earlier successful session stays
        // readable through the getters.
        if(isSuccess) {
            callback.onSuccess(m_UserId, m_Uuid, loginTime);
        } else {
            callback.onFailed("1003");
        }
    }

    /**
     * Same flow as loginGameServer, but the body is built here from userId and deviceId, it posts
     * to the new login URL, and analytics go through WarriorLoginBridge with the userId attached.
     */
    private void loginGameServerByUserId(String userId, String deviceId, final WarriorGameServerLoginCallback callback) {

        String loginTime = "";

        Map<String, String> paramObj = new HashMap<>();
        paramObj.put("userId", userId);
        paramObj.put("deviceId", deviceId);
        // With userId "u1" and deviceId "d1" the body is a JSON object holding those two keys;
        // HashMap does not fix their order.
        String param = JSON.toJSONString(paramObj);

        boolean isSuccess = false;
        try {
            URL url = new URL(WarriorGameServer.getInstance().getNewLoginUrl());
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("X-WRE-APP-ID", WarriorGame.getInstance().getGameConfig("warrior_server_app_id"));
            conn.setRequestProperty("X-WRE-APP-NAME", WarriorGame.getInstance().getGameConfig("warrior_server_app_name"));
            conn.setRequestProperty("X-WRE-VERSION", WarriorGameServer.getInstance().getAppVersion());
            conn.setRequestProperty("X-WRE-CHANNEL", WarriorGame.getInstance().getGameConfig("warrior_server_app_channel"));

            OutputStream os = conn.getOutputStream();
            os.write(param.getBytes());

            if(conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String readerLine = null;
                StringBuffer strJson = new StringBuffer();
                while ((readerLine = br.readLine()) != null) {
                    strJson.append(readerLine);
                }

                JSONObject jsonObject = JSON.parseObject(strJson.toString());

                m_Uuid = jsonObject.getString("uuid");
                m_Token = jsonObject.getString("token");
                m_UserId = jsonObject.getString("userId");
                loginTime = jsonObject.getString("loginTime");
                WarriorLogin.getInstance().setGoogleBind(jsonObject.getString("googleBind"));
                WarriorLogin.getInstance().setFacebookBind(jsonObject.getString("facebookBind"));
                m_IsLogin = true;
                m_LoginResult = jsonObject;
                isSuccess = true;
                String loginResult = JSON.toJSONString(jsonObject);
                if(WarriorGame.getInstance().getDebugMode()) {
                    Log.d(TAG, "游戏服登陆成功! ："+loginResult);
                }
            } else {
                int responseCode = conn.getResponseCode();
                // For example, a 500 response becomes "500", without the "code:" prefix that
                // loginGameServer adds.
                String errorCode = responseCode+"";
                Log.d(TAG, "游戏服登陆失败, code : "+errorCode);
                WarriorLoginBridge.getInstance().event2WarriorAnalytics(21, userId, errorCode, 0L);
            }
        } catch (IOException e) {
            String errorCode = e.getMessage();
            Log.d(TAG, "网络IO异常"+e.getMessage());
            WarriorLoginBridge.getInstance().event2WarriorAnalytics(22, userId, errorCode, 0L);

        } catch (Exception e) {
            String errorCode = e.getMessage();
            Log.d(TAG, "其他异常"+e.getMessage());
            WarriorLoginBridge.getInstance().event2WarriorAnalytics(22, userId, errorCode, 0L);
        }

        if(isSuccess) {
            callback.onSuccess(m_UserId, m_Uuid, loginTime);
        } else {
            // The caller gets the same "1003" for an HTTP error and for an exception; only the
            // analytics event tells them apart.
            callback.onFailed("1003");
        }
    }

    /**
     * Links a third-party account to a user with the same request pattern as the logins, and
     * returns a richer result object that adds gameData and echoes the account type and id.
     */
    private void bindWithThirdAccount(String userId, String deviceId, String thirdAccountType, String thirdAccountId, final WarriorBindThridAccountCallback<WarriorBindAccountResult> callback) {

        String loginTime = "";
        String gameData = "";
        Map<String, String> paramObj = new HashMap<>();
        paramObj.put("userId", userId);
        paramObj.put("deviceId", deviceId);
        // The server receives the type with "_bind" appended, for example "google" becomes
        // "google_bind", while the analytics events and the result carry the type unchanged.
        paramObj.put("thirdAccountType", thirdAccountType+"_bind");
        paramObj.put("thirdAccountId", thirdAccountId);
        String param = JSON.toJSONString(paramObj);

        boolean isSuccess = false;
        try {
            URL url = new URL(WarriorGameServer.getInstance().getBindAccountUrl());
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("X-WRE-APP-ID", WarriorGame.getInstance().getGameConfig("warrior_server_app_id"));
            conn.setRequestProperty("X-WRE-APP-NAME", WarriorGame.getInstance().getGameConfig("warrior_server_app_name"));
            conn.setRequestProperty("X-WRE-VERSION", WarriorGameServer.getInstance().getAppVersion());
            conn.setRequestProperty("X-WRE-CHANNEL", WarriorGame.getInstance().getGameConfig("warrior_server_app_channel"));

            OutputStream os = conn.getOutputStream();
            os.write(param.getBytes());

            if(conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String readerLine = null;
                StringBuffer strJson = new StringBuffer();
                while ((readerLine = br.readLine()) != null) {
                    strJson.append(readerLine);
                }

                JSONObject jsonObject = JSON.parseObject(strJson.toString());

                m_Uuid = jsonObject.getString("uuid");
                m_Token = jsonObject.getString("token");
                m_UserId = jsonObject.getString("userId");
                loginTime = jsonObject.getString("loginTime");
                // gameData exists only in bind responses and defaults to "" if the request fails;
                // this path does not forward googleBind or facebookBind to WarriorLogin.
                gameData = jsonObject.getString("gameData");
                // A successful bind counts as a login: it sets m_IsLogin and replaces
                // m_LoginResult.
                m_IsLogin = true;
                m_LoginResult = jsonObject;
                isSuccess = true;
                String loginResult = JSON.toJSONString(jsonObject);
                if(WarriorGame.getInstance().getDebugMode()) {
                    Log.d(TAG, "绑定成功! ："+loginResult);
                }
            } else {
                int responseCode = conn.getResponseCode();
                String errorCode = responseCode+"";
                Log.d(TAG, "绑定失败, code : "+errorCode);
                // Bind failures use eventBindAccount rather than event2WarriorAnalytics, keyed by
                // account type and id instead of userId.
                WarriorLoginBridge.getInstance().eventBindAccount(21, thirdAccountType, thirdAccountId, errorCode);
            }
        } catch (IOException e) {
            String errorCode = e.getMessage();
            Log.d(TAG, "网络IO异常"+e.getMessage());
            WarriorLoginBridge.getInstance().eventBindAccount(22, thirdAccountType, thirdAccountId, errorCode);
        } catch (Exception e) {
            String errorCode = e.getMessage();
            Log.d(TAG, "其他异常"+e.getMessage());
            WarriorLoginBridge.getInstance().eventBindAccount(22, thirdAccountType, thirdAccountId, errorCode);
        }

        if(isSuccess) {
            // The result is built from the newly stored fields plus the caller's unmodified
            // account type and id.
            callback.onSuccess(new WarriorBindAccountResult(m_UserId,m_Uuid,gameData,loginTime,thirdAccountType, thirdAccountId));
        } else {
            callback.onFailed("1003");
        }
    }

}
