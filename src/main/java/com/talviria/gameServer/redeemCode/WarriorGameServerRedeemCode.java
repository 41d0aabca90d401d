/*
 * Redeems a code in two server steps. A first POST asks for the reward. Only when its errorCode is
 * "200" does a second POST consume the code. The award text from step one is handed to the caller
 * only after step two reports a nonzero state. Each step checks login and then queues a handler on
 * HttpThread, whose action runs the blocking httpPOST and passes the outcome to requestCallback,
 * which either starts step two or calls the callback. Failures arrive as string codes: "1000" for
 * no login, "1002" for a transport or non-200 HTTP failure, "1001" for an unreadable reply, or the
 * server's own errorCode.
 */
package com.talviria.gameServer.redeemCode;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class WarriorGameServerRedeemCode
{
    private static final String TAG = "WarriorRedeemCode";

    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static WarriorGameServerRedeemCode m_Inst;

    public static WarriorGameServerRedeemCode getInstance()
    {
        if (m_Inst == null)
        {
            m_Inst = new WarriorGameServerRedeemCode();
        }
        return m_Inst;
    }

    /**
     * use redeem code
     */
    public void useRedeemCode(String code,
                              final WarriorGameServerRedeemCodeRewardCallback callback)
    {
        // The code and the callback go with the requests of both steps, so each redemption answers
        // its own caller even while another one is under way.
        requestRedeemCodeReward(code, callback);
    }

    /**
     * 1 获取礼包
     */
    private void requestRedeemCodeReward(String key_code,
                                         final WarriorGameServerRedeemCodeRewardCallback callback)
    {
        // 检测能否使用兑换码
        if (isCanRequest() == false)
        {
            // "1000" is the not-logged-in result. It is reported on the caller's thread.
            callback.onFailed("1000");
            return;
        }

        // The connection work runs inside the queued handler's action, not on the caller's thread,
        // so both callback outcomes after this point come from there.
        HttpThread.getInstance().addHandler(new Handler(){
            @Override
            public void action()
            {
                Map<String, Object> map = new HashMap<>();
                // Both steps send the same body, {"code": key_code}. They differ only in URL and
                // in the awardData carried along.
                map.put("code", key_code);
                String param = JSON.toJSONString(map);

                // Step one starts with an empty awardData, which requestCallback fills in from the
                // reply.
                httpPOST(WarriorGameServer.getInstance().getRedeemCodeRewardUrl(), param,
                        RequestType.RedeemCodeReward, key_code, "", callback);
            }
        });
    }

    /**
     * 2 消耗礼包
     */
    private void costRedeemCode(String key_code, String awardData,
                                final WarriorGameServerRedeemCodeRewardCallback callback)
    {
        // 检测能否使用兑换码
        if (isCanRequest() == false)
        {
            // Here step one has already succeeded, but the award data is not delivered.
            callback.onFailed("1000");
            return;
        }

        HttpThread.getInstance().addHandler(new Handler(){
            @Override
            public void action()
            {
                Map<String, Object> map = new HashMap<>();
                map.put("code", key_code);
                String param = JSON.toJSONString(map);

                httpPOST(WarriorGameServer.getInstance().getCostRedeemCodeUrl(), param,
                        RequestType.CostRedeemCode, key_code, awardData, callback);
            }
        });
    }

    /**
     * Called before each step is queued, so a logout between the two steps stops step two with
     * "1000".
     */
    private boolean isCanRequest()
    {
        // 还未登录
        if (!WarriorGameServerLogin.getInstance().isLoginIn())
        {
            if (WarriorGame.getInstance().getDebugMode()) {
                Log.e(TAG, "WarriorGameServer not login in");
            }
            return false;
        }
        return true;
    }

    /**
     * POST请求 网络访问
     */
    private void httpPOST(String url, String sendMsg,
                          RequestType requestType, String key_code, String awardData,
                          WarriorGameServerRedeemCodeRewardCallback callback)
    {
        String result = "";
        boolean isSuccess = false;
        try {
            URL httpUrl = new URL(url);
            // The cast requires an https URL. Any other kind throws, which the catch below turns
            // into a transport failure.
            HttpsURLConnection conn = (HttpsURLConnection)httpUrl.openConnection();

            conn.setRequestMethod("POST");
            // The connect and read phases each get 10 seconds. A timeout throws and ends in the
            // catch.
            conn.setConnectTimeout(10 * 1000); //设置请求过时时间为10秒
            conn.setReadTimeout(10 * 1000);
            conn.setDoOutput(true);//设置输出流

            // 设置请求头
            conn.setRequestProperty("Content-Type","application/json");
            // The app id, name and channel come from the game config. The token comes from the
            // current login, read at send time.
            conn.setRequestProperty("X-WRE-APP-ID",
                    WarriorGame.getInstance().getGameConfig("warrior_server_app_id"));
            conn.setRequestProperty("X-WRE-APP-NAME",
                    WarriorGame.getInstance().getGameConfig("warrior_server_app_name"));
            conn.setRequestProperty("X-WRE-VERSION",
                    WarriorGameServer.getInstance().getAppVersion());
            conn.setRequestProperty("X-WRE-CHANNEL",
                    WarriorGame.getInstance().getGameConfig("warrior_server_app_channel"));
            conn.setRequestProperty("X-WRE-TOKEN",
                    WarriorGameServerLogin.getInstance().getToken());

            OutputStream os = conn.getOutputStream();
            os.write(sendMsg.getBytes());

            int code = conn.getResponseCode();
            // Only status 200 counts as success. A 500, for example, leaves result "500", which is
            // only logged, and the caller gets "1002".
            if (code == HttpsURLConnection.HTTP_OK)
            {
                InputStream inputStream = conn.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
                StringBuffer stringBuffer = new StringBuffer();
                String temp = null;
                // readLine strips line breaks, so a multi-line JSON body is joined into a single
                // line, which still parses.
                while((temp = bufferedReader.readLine()) != null){
                    stringBuffer.append(temp);
                }
                result = stringBuffer.toString();
                isSuccess = true;
            }
            else
            {
                result = Integer.toString(code);
                Log.d(TAG, "httpPOST 访问URL失败 code：" + result);
            }
        } catch (Exception ex) {
            // "0" marks an exception. Like a non-200 status, it is only logged further on.
            result = "0";
            Log.d(TAG, "httpPOST 访问URL失败：" + ex.getMessage());
        }

        // Reached on every path, success or failure, on the same thread as the request.
        requestCallback(isSuccess, result, requestType, key_code, awardData, callback);
    }

    /**
     * 请求回调
     */
    private void requestCallback(boolean isSuccess, String result,
                                 RequestType requestType, String key_code, String awardData,
                                 WarriorGameServerRedeemCodeRewardCallback callback)
    {
        // "1001" survives only when reading the reply throws, for example on invalid JSON or a
        // missing errorCode.
        String error_code = "1001";
        switch (requestType)
        {
            case RedeemCodeReward:
                if (WarriorGame.getInstance().getDebugMode())
                {
                    Log.d(TAG, "获取兑换码奖励! isSuccess： " + isSuccess + "  result:" + result);
                }

                if (isSuccess)
                {
                    // 转成json格式
                    try {
                        JSONObject jsonObject = JSON.parseObject(result);
                        String errorCode = jsonObject.getString("errorCode");
                        // The errorCode is compared as text. A reply of {"errorCode":"403"}
                        // forwards "403" to the caller, and step two is never sent.
                        if (errorCode.equals("200"))
                        {
                            // The raw text of "data" replaces awardData. This same string is what
                            // onSuccess hands over once step two succeeds.
                            awardData = jsonObject.getString("data");
                            error_code = "0";
                        }
                        else
                        {
                            if (WarriorGame.getInstance().getDebugMode())
                            {
                                Log.d(TAG, "获取兑换码!errorCode! isSuccess： " + isSuccess + "  result:" + result);
                            }
                            error_code = jsonObject.getString("errorCode");
                            isSuccess = false;
                        }
                    } catch (Exception e) {
                        if (WarriorGame.getInstance().getDebugMode())
                        {
                            Log.d(TAG, "获取兑换码!解析json数据失败! isSuccess： false  result:" + result);
                        }
                        isSuccess = false;
                    }
                }
                else
                {
                    // Any transport failure, whether an HTTP status or an exception, collapses to
                    // "1002".
                    error_code = "1002";
                }

                // 请求成功
                if (isSuccess)
                {
                    // 消耗礼包
                    costRedeemCode(key_code, awardData, callback);
                }
                else
                {
                    callback.onFailed(error_code);
                }
                break;
            case CostRedeemCode:
                if (WarriorGame.getInstance().getDebugMode())
                {
                    Log.d(TAG, "消耗兑换码! isSuccess： " + isSuccess + "  result:" + result);
                }

                if (isSuccess)
                {
                    // 转成json格式
                    try {
                        JSONObject jsonObject = JSON.parseObject(result);
                        JSONObject data = jsonObject.getJSONObject("data");
                        // A missing "data" or "state" throws here and ends as "1001". Any nonzero
                        // state, such as 1, counts as consumed.
                        int state = data.getInteger("state");
                        if (state != 0)
                        {
                            error_code = "0";
                        }
                        else
                        {
                            // With state 0, the server's errorCode is passed on as the failure
                            // code.
                            error_code = jsonObject.getString("errorCode");
                            isSuccess = false;
                        }
                    } catch (Exception e) {
                        if (WarriorGame.getInstance().getDebugMode())
                        {
                            Log.d(TAG, "获取兑换码! isSuccess： false  result:" + result + "解析json数据失败!");
                        }
                        isSuccess = false;
                    }
                }
                else
                {
                    error_code = "1002";
                }

                // 请求成功
                if (isSuccess)
                {
                    // The award delivered here is the one from step one. Step two's reply is used
                    // only for its state.
                    callback.onSuccess(awardData);
                }
                else
                {
                    callback.onFailed(error_code);
                }
                break;
        }
    }

    /**
     * Selects which branch of requestCallback reads the reply, and so whether success leads to
     * step two or to the caller.
     */
    private enum RequestType
    {
        RedeemCodeReward,
        CostRedeemCode,
    }
}
