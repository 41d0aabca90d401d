/*
 * Sends payment-server requests for the Android purchase flow: create an order, verify a purchase,
 * finish an order and fetch a user's supplement list. init must run first, and it only enables the
 * class when the game config gives a non-empty app id; until then each request method logs an
 * error and returns without calling its callback. Each request POSTs a JSON body to m_ServerUrl
 * plus a fixed path, with the same four headers, through WarriorHttpTools. A response "status" of
 * "200" goes to callback.onSuccess with that call's results, any other status goes to onFailed
 * with its integer value and "message", and transport errors pass straight through.
 */
package com.talviria.purchase.payServer;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talviria.common.WarriorGameInfo;
import com.talviria.core.WarriorGame;
import com.talviria.purchase.bridge.WarriorPayBridge;
import com.talviria.socket.WarriorHttpCallback;
import com.talviria.socket.WarriorHttpTools;

import java.util.HashMap;
import java.util.Map;

/**
 * Lazily created singleton, so all state lives in the one instance that init configures.
 */
public class WarriorPurchaseSystem {
    private static WarriorPurchaseSystem m_Inst;

    public static WarriorPurchaseSystem getInstance() {
        if (m_Inst == null) {
            m_Inst = new WarriorPurchaseSystem();
        }
        return m_Inst;
    }

    private static final String TAG = "WarriorPurchaseSystem";

    /**
     * Set only by init once a non-empty app id is found; gates all four request methods.
     */
    private boolean m_Inited = false;
    /**
     * Sent as the X-WRE-APP-ID header on every request.
     */
    private String m_AppId = "";
    private String m_ServerUrl = "https://payment-server.example/payment";

    /**
     * Paths appended to m_ServerUrl; for example, createOrder posts to m_ServerUrl +
     * "/api/payment/create".
     */
    private String m_CreateOrderUrl = "/api/payment/create";
    private String m_VerifyOrderUrl = "/api/payment/android";
    private String m_ConsumeOrderUrl = "/api/payment/finish";
    private String m_ReplenishmentUrl = "/api/payment/supplement";

    /**
     * An empty app id returns before m_Inited is set, so a later call can still succeed once the
     * config has a value; a repeat call after success changes nothing and only logs in debug mode.
     */
    public void init() {
        m_AppId = WarriorGame.getInstance().getGameConfig("warrior_server_app_id");
        if (m_AppId.equals("")) {
            return;
        }

        if (m_Inited) {
            if(WarriorGame.getInstance().getDebugMode()){
                Log.d(TAG, "init: 重复初始化");
            }
            return;
        }

        m_Inited = true;
    }

    /**
     * On success the callback gets serialId as args[0] and redirectUrl as args[1]; verifyOrder and
     * consumeOrder take a serialId.
     */
    public void createOrder(String userId, String gameOrderId, String productId, double amount, String language,
                            String currency, String rechargeInfo, final WarriorPurchaseCommonCallback callback) {
        if (!m_Inited) {
            Log.e(TAG, "Not initialized");
            return;
        }
        String url = m_ServerUrl + m_CreateOrderUrl;
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        json.put("rechargeId", gameOrderId);
        json.put("productId", productId);
        // The amount is sent as a string built from the double: 4.99 becomes "4.99" and 5 becomes
        // "5.0".
        json.put("amount", String.valueOf(amount));
        json.put("rechargeInfo", rechargeInfo);
        json.put("type", 11);
        json.put("language", language);
        json.put("currency", currency);

        // The WarriorPayBridge sandbox flag becomes debugMode "1", otherwise "0".
        if (WarriorPayBridge.getInstance().isSandbox() == true) {
            json.put("debugMode", "1");
        } else {
            json.put("debugMode", "0");
        }

        // The same four headers are built in every request method here.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-WRE-APP-ID", m_AppId);
        headers.put("X-WRE-VERSION", WarriorGameInfo.getInstance().getVersion());
        headers.put("X-WRE-CHANNEL", "android");

        WarriorHttpTools.doHttpPost(url, json.toJSONString(), headers, new WarriorHttpCallback() {
            @Override
            public void onSuccess(String responseDataStr) {
                Log.e(TAG, responseDataStr);
                JSONObject json = JSON.parseObject(responseDataStr);
                String status = json.getString("status");
                // The status is compared as a string; for example, "500" leads to onFailed(500,
                // message), and the "data" object is read only on "200".
                if (status.equals("200")) {
                    JSONObject resObj = json.getJSONObject("data");
                    String serialId = resObj.getString("serialId");
                    String redirectUrl = resObj.getString("redirectUrl");
                    callback.onSuccess(serialId, redirectUrl);
                } else {
                    String message = json.getString("message");
                    callback.onFailed(Integer.parseInt(status), message);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                callback.onFailed(errorCode, errorMsg);
            }

            @Override
            public void onThrow(String errorMsg) {
                callback.onThrow(errorMsg);
            }
        });
    }

    /**
     * Posts the purchase data JSON and its signature together with serialId; on success the only
     * argument is the status string "200".
     */
    public void verifyOrder(String serialId, String dataJson, String sign, final WarriorPurchaseCommonCallback callback) {
        if (!m_Inited) {
            Log.e(TAG, "Not initialized");
            return;
        }
        String url = m_ServerUrl + m_VerifyOrderUrl;
        JSONObject json = new JSONObject();
        json.put("serialId", serialId);
        json.put("dataJson", dataJson);
        json.put("sign", sign);
        json.put("type", 11);

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-WRE-APP-ID", m_AppId);
        headers.put("X-WRE-VERSION", WarriorGameInfo.getInstance().getVersion());
        headers.put("X-WRE-CHANNEL", "android");

        WarriorHttpTools.doHttpPost(url, json.toJSONString(), headers, new WarriorHttpCallback() {
            @Override
            public void onSuccess(String responseDataStr) {
                JSONObject json = JSON.parseObject(responseDataStr);
                String status = json.getString("status");
                if (status.equals("200")) {
                    callback.onSuccess(status);
                } else {
                    String message = json.getString("message");
                    callback.onFailed(Integer.parseInt(status), message);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                callback.onFailed(errorCode, errorMsg);
            }

            @Override
            public void onThrow(String errorMsg) {
                callback.onThrow(errorMsg);
            }
        });
    }

    /**
     * Finishes the order for serialId on the server, with the same status handling as verifyOrder.
     */
    public void consumeOrder(String serialId, final WarriorPurchaseCommonCallback callback) {
        if (!m_Inited) {
            Log.e(TAG, "Not initialized");
            return;
        }
        String url = m_ServerUrl + m_ConsumeOrderUrl;
        JSONObject json = new JSONObject();
        json.put("serialId", serialId);

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-WRE-APP-ID", m_AppId);
        headers.put("X-WRE-VERSION", WarriorGameInfo.getInstance().getVersion());
        headers.put("X-WRE-CHANNEL", "android");

        WarriorHttpTools.doHttpPost(url, json.toJSONString(), headers, new WarriorHttpCallback() {
            @Override
            public void onSuccess(String responseDataStr) {
                JSONObject json = JSON.parseObject(responseDataStr);
                String status = json.getString("status");
                if (status.equals("200")) {
                    callback.onSuccess(status);
                } else {
                    String message = json.getString("message");
                    callback.onFailed(Integer.parseInt(status), message);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                callback.onFailed(errorCode, errorMsg);
            }

            @Override
            public void onThrow(String errorMsg) {
                callback.onThrow(errorMsg);
            }
        });
    }

    /**
     * Asks the supplement endpoint about userId; the response "data" must be an array here.
     */
    public void getReplenishmentList(String userId, final WarriorPurchaseCommonCallback callback) {
        if (!m_Inited) {
            Log.e(TAG, "Not initialized");
            return;
        }

        String url = m_ServerUrl + m_ReplenishmentUrl;
        JSONObject json = new JSONObject();
        json.put("userId", userId);

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-WRE-APP-ID", m_AppId);
        headers.put("X-WRE-VERSION", WarriorGameInfo.getInstance().getVersion());
        headers.put("X-WRE-CHANNEL", "android");

        WarriorHttpTools.doHttpPost(url, json.toJSONString(), headers, new WarriorHttpCallback() {
            @Override
            public void onSuccess(String responseDataStr) {
                JSONObject json = JSON.parseObject(responseDataStr);
                String status = json.getString("status");
                if (status.equals("200")) {
                    JSONArray respArray = json.getJSONArray("data");
                    // The array is re-serialized, so the caller gets the whole list as one JSON
                    // string in args[0].
                    callback.onSuccess(respArray.toJSONString());
                } else {
                    String message = json.getString("message");
                    callback.onFailed(Integer.parseInt(status), message);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                callback.onFailed(errorCode, errorMsg);
            }

            @Override
            public void onThrow(String errorMsg) {
                callback.onThrow(errorMsg);
            }
        });
    }

}
