/*
 * Sends purchase-order requests for the logged-in user to the game server and reports each outcome
 * through a callback supplied by the caller. Each public request method first checks login, stores
 * its callback in the field for that request type, and serialises its parameters to JSON;
 * replenishOrder instead takes a ready string. It then queues a Handler on HttpThread. The
 * handler's action runs httpPOST, which sends the body with app and token headers and hands the
 * response text and a success flag to requestCallback. requestCallback picks the stored callback
 * by RequestType, parses the server JSON and calls onSuccess or onFailed; only onSuccess clears
 * the stored callback.
 */
package com.talviria.purchase.gameServer;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talviria.adjust.WarriorAdjust;
import com.talviria.core.WarriorGame;
import com.talviria.gameServer.core.WarriorGameServer;
import com.talviria.gameServer.login.WarriorGameServerLogin;
import com.talviria.thread.Handler;
import com.talviria.thread.HttpThread;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class WarriorGameServerPurchase {
    private static final String TAG = "WarriorGSPurchase";

    private static WarriorGameServerPurchase m_Inst = null;
    /**
     * Creates one shared instance on the first call, so every caller uses the same callback fields
     * below.
     */
    public static WarriorGameServerPurchase getInstance() { if(m_Inst == null) m_Inst = new WarriorGameServerPurchase(); return m_Inst; }

    /**
     * One pending callback per request type. A new call of the same type replaces the stored one,
     * and requestCallback uses whichever callback is stored when the response is handled.
     */
    private WarriorGameServerPurchaseCreateOrderCallback m_CreateOrderCallback;
    private WarriorGameServerPurchaseVerifyOrderCallback m_VerifyOrderCallback;
    private WarriorGameServerPurchaseCostOrderCallback m_CostOrderCallback;
    private WarriorGameServerPurchaseReplenishOrderCallback m_ReplenishOrderCallback;

    /**
     * Writes userId and afId into the caller's own map before serialising it, so the caller sees
     * those keys added. On success the callback receives data.serialId from the response.
     */
    public void createOrder(Map<String,Object> gameParams, WarriorGameServerPurchaseCreateOrderCallback callback) {
        if(!isCanRequest()){
            // Every request type reports "1000" at once, before anything is queued, when the user
            // is not logged in.
            callback.onFailed("1000");
            return;
        }

        gameParams.put("userId",WarriorGameServerLogin.getInstance().getUserId());
        gameParams.put("afId", WarriorAdjust.getInstance().getAdid());
        m_CreateOrderCallback=callback;

        final String url=WarriorGameServer.getInstance().getCreateOrderUrl();
        final String param= JSON.toJSONString(gameParams);
        startUpThread(url,param,RequestType.CreateOrder);
    }

    public void verifyOrder(Map<String,Object> gameParams, WarriorGameServerPurchaseVerifyOrderCallback callback) {
        if(!isCanRequest()){
            callback.onFailed("1000");
            return;
        }

        m_VerifyOrderCallback=callback;
        final String url=WarriorGameServer.getInstance().getVerifyOrderUrl();
        final String param= JSON.toJSONString(gameParams);
        startUpThread(url,param,RequestType.VerifyOrder);
    }

    public void costOrder(Map<String,Object> gameParams, WarriorGameServerPurchaseCostOrderCallback callback) {
        if(!isCanRequest()){
            callback.onFailed("1000");
            return;
        }

        m_CostOrderCallback=callback;
        final String url=WarriorGameServer.getInstance().getCostOrderUrl();
        final String param= JSON.toJSONString(gameParams);
        startUpThread(url,param,RequestType.CostOrder);
    }

    /**
     * The param string is posted as given, so the caller must supply the JSON body itself.
     */
    public void replenishOrder(String param, WarriorGameServerPurchaseReplenishOrderCallback callback) {
        if(!isCanRequest()){
            callback.onFailed("1000");
            return;
        }

        m_ReplenishOrderCallback=callback;
        final String url=WarriorGameServer.getInstance().getReplenishOrderUrl();
        startUpThread(url,param,RequestType.ReplenishOrder);
    }

    private boolean isCanRequest(){
        boolean bSuccess=true;
        if(!WarriorGameServerLogin.getInstance().isLoginIn()) {
            if(WarriorGame.getInstance().getDebugMode()) Log.e(TAG, "WarriorGameServer not login in");
            bSuccess=false;
        }
        return bSuccess;
    }

    /**
     * The anonymous Handler captures url, param and type; the POST only happens when HttpThread
     * runs action().
     */
    private void startUpThread(String url, String param, RequestType requestType){
        HttpThread.getInstance().addHandler(new Handler(){
            @Override
            public void action() {
                httpPOST(url, param, requestType);
            }
        });
    }

    /**
     * Calls requestCallback exactly once per call: with true and the body on HTTP 200, and with
     * false and the error body or exception message otherwise.
     */
    private void httpPOST(String url, String sendMsg, RequestType requestType)  {
        if(WarriorGame.getInstance().getDebugMode()) {
            Log.e(TAG, "httpPOST url:" + url);
            Log.e(TAG, "httpPOST sendMsg:" + sendMsg);
        }

        boolean bSuccess=false;
        String result;
        StringBuffer out = new StringBuffer();
        HttpsURLConnection connection;
        try {
            // The cast requires an https URL; a plain http URL throws ClassCastException, which
            // the catch below reports as a failed request.
            connection = (HttpsURLConnection)new URL(url).openConnection();

            connection.setRequestMethod("POST");
            // Connecting and reading may each take up to 10 seconds before an exception ends the
            // request.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // App id, name, channel and version come from game config, and the token comes from
            // the current login session.
            connection.setRequestProperty("X-WRE-APP-ID", WarriorGame.getInstance().getGameConfig("warrior_server_app_id"));
            connection.setRequestProperty("X-WRE-APP-NAME", WarriorGame.getInstance().getGameConfig("warrior_server_app_name"));
            connection.setRequestProperty("X-WRE-VERSION", WarriorGameServer.getInstance().getAppVersion());
            connection.setRequestProperty("X-WRE-CHANNEL", WarriorGame.getInstance().getGameConfig("warrior_server_app_channel"));
            connection.setRequestProperty("X-WRE-TOKEN", WarriorGameServerLogin.getInstance().getToken());
            // the token itself is never written to the log
            if(WarriorGame.getInstance().getDebugMode()) Log.e(TAG, "httpPOST token:" + (WarriorGameServerLogin.getInstance().getToken() == null ? "null" : "***"));

            OutputStream outputStream = connection.getOutputStream();
            // String.getBytes uses the platform default charset, which is UTF-8 on Android.
            outputStream.write(sendMsg.getBytes());

            // Reading the response code is what completes the exchange; any status other than 200
            // counts as failure even when a body is returned.
            if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                // readLine drops line breaks, so a body sent as the lines {"a":1 and } arrives
                // here as {"a":1}.
                while ((line = reader.readLine()) != null) {
                    out.append(line);
                }

                result=String.valueOf(out);
                bSuccess=true;
            } else {
                InputStream inputStream = connection.getErrorStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    out.append(line);
                }

                result=String.valueOf(out);
                Log.d(TAG, "httpPOST 2 访问URL失败："+result);
            }
        } catch (Exception e) {
            String err=e.getMessage();
            Log.d(TAG, "httpPOST 访问URL失败："+err);
            // The exception message may be null, in which case the failure branches receive a null
            // result.
            result=err;
        }

        requestCallback(bSuccess,result,requestType);
    }

    /**
     * Local fallback codes: "1010" when the response cannot be read or lacks an error code, and
     * "1002", "1003", "1004" and "1009" when the HTTP request itself failed for create, verify,
     * cost and replenish respectively.
     */
    private void requestCallback(boolean isSuccess, String result, RequestType requestType){
        switch (requestType){
            case CreateOrder:{
                if(WarriorGame.getInstance().getDebugMode()) Log.d(TAG, "创建订单! isSuccess： "+isSuccess+"  result:"+result);

                if(isSuccess){
                    JSONObject jsonObject=JSON.parseObject(result);
                    String status=jsonObject.getString("status");
                    // For example, {"status":"200","data":{"serialId":"X"}} gives onSuccess("X");
                    // any other status passes the top-level errorCode to onFailed.
                    if(status.equals("200")){
                        JSONObject jsonData= jsonObject.getJSONObject("data");
                        String serialId= jsonData.getString("serialId");

                        m_CreateOrderCallback.onSuccess(serialId);
                        m_CreateOrderCallback=null;
                    } else {
                        String errorCode=jsonObject.getString("errorCode");
                        m_CreateOrderCallback.onFailed(errorCode);
                    }
                } else {
                    String errorCode="1002";
                    Log.e(TAG,result);
                    m_CreateOrderCallback.onFailed(errorCode);
                }
            }
            break;
            case VerifyOrder:{
                boolean bSuccess=isSuccess;
                String errorCode="1010";
                if(bSuccess){
                    try {
                        JSONObject jsonObject=JSONObject.parseObject(result);
                        // A missing data object or state field throws here, and the catch below
                        // turns that into failure with "1010".
                        int state= jsonObject.getJSONObject("data").getInteger("state");

                        if(state!=1) {
                            bSuccess=false;
                            try {
                                // fastjson's getString returns null for an absent key, so a
                                // failure reply without errorCode reports null rather than "1010".
                                errorCode = jsonObject.getString("errorCode");
                            } catch (Exception e) {
                                if(WarriorGame.getInstance().getDebugMode()) Log.d(TAG, "验证订单解析json失败! isSuccess： "+bSuccess+"  result:"+result);
                            }
                        }
                    }catch (Exception e){
                        // an unreadable response does not count as verified
                        bSuccess=false;
                        if(WarriorGame.getInstance().getDebugMode()) Log.d(TAG, "验证订单解析json失败! isSuccess： "+isSuccess+"  result:"+result);
                    }

                }else{
                    errorCode="1003";
                }

                if(WarriorGame.getInstance().getDebugMode()) Log.d(TAG, "验证! isSuccess： "+bSuccess+"  result:"+result);

                if(bSuccess){
                    m_VerifyOrderCallback.onSuccess();
                    m_VerifyOrderCallback=null;
                }else{
                    m_VerifyOrderCallback.onFailed(errorCode);
                }
            }break;
            case CostOrder:{
                // Uses the same rule as verify, where data.state must be 1. For example,
                // {"data":{"state":0},"errorCode":"E"} gives onFailed("E").
                boolean bSuccess=isSuccess;
                String errorCode="1010";
                if(bSuccess){
                    try {
                        JSONObject jsonObject=JSONObject.parseObject(result);
                        int state= jsonObject.getJSONObject("data").getInteger("state");

                        if(state!=1) {
                            try {
                                errorCode = jsonObject.getString("errorCode");
                            } catch (Exception e) {
                            }
                            bSuccess=false;
                        }
                    }catch (Exception e){
                        // an unreadable response still counts as consumed
                    }

                }else{
                    errorCode="1004";
                }

                if(WarriorGame.getInstance().getDebugMode()) Log.d(TAG, "消耗订单! isSuccess： "+bSuccess+"  result:"+result);

                if(bSuccess){
                    m_CostOrderCallback.onSuccess();
                    m_CostOrderCallback=null;
                }else{
                    m_CostOrderCallback.onFailed(errorCode);
                }
            }break;
            case ReplenishOrder: {
                // Each element of the data array becomes a string map via toString. For example,
                // [{"orderId":"a","amount":5}] yields one map {orderId=a, amount=5}.
                boolean bSuccess=isSuccess;
                String errorCode="1010";
                if(WarriorGame.getInstance().getDebugMode()) Log.d(TAG, "补单 服务器数据! isSuccess： "+bSuccess+"  result:"+result);

                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                if(bSuccess){
                    try {
                        JSONObject jsonObject=JSONObject.parseObject(result);
                        // A response without a data key succeeds with an empty list.
                        if(jsonObject.containsKey("data")){
                            JSONArray json = jsonObject.getJSONArray("data");
                            for(int i = 0; i < json.size(); i++){
                                JSONObject item = json.getJSONObject(i);
                                Map<String, String> order=new HashMap<>();
                                for(Map.Entry<String,Object> entry:item.entrySet()){
                                    // A null value in an order makes toString throw, which fails
                                    // the whole parse with "1010".
                                    order.put(entry.getKey(),entry.getValue().toString());
                                }
                                list.add(order);
                            }
                        }
                    }catch (Exception e){
                        bSuccess=false;
                        if(WarriorGame.getInstance().getDebugMode()) Log.d(TAG, "补单! 解析json数据失败 isSuccess： "+bSuccess+"  result:"+result);
                    }
                } else {
                    errorCode="1009";
                }

                if(WarriorGame.getInstance().getDebugMode()) Log.d(TAG, "补单 服务器数据加本地数据! isSuccess： "+bSuccess+"  list:"+JSON.toJSONString(list));

                if(bSuccess){
                    m_ReplenishOrderCallback.onSuccess(list);
                    m_ReplenishOrderCallback=null;
                }else{
                    m_ReplenishOrderCallback.onFailed(errorCode);
                }

            }break;
            // All four RequestType values have cases above, so this branch can only log.
            default:{
                if(WarriorGame.getInstance().getDebugMode()) Log.d(TAG, "充值模块未知回调类型! isSuccess： "+isSuccess+"  result:"+result);
            }
        }
    }

    /**
     * Selects which stored callback and which parsing rule requestCallback applies to a response.
     */
    private enum RequestType {
        CreateOrder,
        VerifyOrder,
        CostOrder,
        ReplenishOrder
    }
}
