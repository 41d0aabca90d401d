/*
 * Holds a reward-link code taken from a deep link and uses it to query and claim a reward over
 * HTTP, reporting results through one listener. decodeData stores the code from the id parameter.
 * requstReward then asks the server for the reward state, and getReward claims the reward. Neither
 * request is sent unless a non-empty code is stored and a listener is set. Each request carries
 * the code, the logged-in user id and the configured server app id.
 */
package com.talviria.deepLink.rewardLink;

import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talviria.core.WarriorGame;
import com.talviria.gameServer.login.WarriorGameServerLogin;
import com.talviria.socket.WarriorHttpCallback;
import com.talviria.socket.WarriorHttpTools;

import java.util.HashMap;
import java.util.Map;

public class WarriorRewardLink
{
    /**
     * Receives every outcome. Each setListener call replaces it, and while it is null both
     * requests are skipped.
     */
    private WarriorRewardLinkListener m_Listener = null;
    private String m_LinkId = null;
    private static WarriorRewardLink m_Inst = null;
    private static String TAG = "WarriorRewardLink";

    public static WarriorRewardLink getInstance()
    {
        if (m_Inst == null)
        {
            m_Inst = new WarriorRewardLink();
        }
        return m_Inst;
    }

    public void decodeData(Uri uri)
    {
        if (WarriorGame.getInstance().getDebugMode())
        {
            String query = uri.getQuery();
            Log.e(TAG, "_query:" + query);
        }
        // Overwrites any earlier code. A link without an id parameter sets it to null, which
        // blocks both requests until another link arrives.
        m_LinkId = uri.getQueryParameter("id");
    }

    public void setListener(final WarriorRewardLinkListener listener)
    {
        m_Listener = listener;
    }

    public void requstReward()
    {
        if ((m_LinkId == null) || (m_LinkId.equals("")))
        {
            return;
        }
        if (m_Listener != null)
        {
            String url = String.format("https://gw.game-api.example/client-api/rfm/user/award/info?appId=%s&code=%s&userId=%s", WarriorGame.getInstance().getGameConfig("warrior_server_app_id"), m_LinkId,  WarriorGameServerLogin.getInstance().getUserId());
            Map<String, String> headers = new HashMap<>();
            WarriorHttpTools.doHttpGet(url, headers, new WarriorHttpCallback()
            {
                @Override
                public void onSuccess(String result)
                {
                    // On code 200 the nested state decides the result: state 0 passes the nested
                    // data string, and any other state passes an empty string. Any other reply
                    // code is passed on as the status. For example,
                    // {"code":200,"data":{"state":0,"data":"x"}} reports (0, "x").
                    JSONObject root = JSON.parseObject(result);
                    int code = root.getInteger("code");
                    if (code == 200)
                    {
                        JSONObject data = root.getJSONObject("data");
                        int status = data.getIntValue("state");
                        if (status == 0)
                        {
                            m_Listener.onRequestRewarded(status, data.getString("data"));
                        }
                        else
                        {
                            m_Listener.onRequestRewarded(status, "");
                        }
                    }
                    else
                    {
                        m_Listener.onRequestRewarded(code, "");
                    }
                };
                @Override
                public void onFailed(int errorCode, String errorMsg)
                {
                    // An HTTP failure reports its error code as the status, and a thrown error
                    // reports -1. The listener tells these cases apart only by the number.
                    m_Listener.onRequestRewarded(errorCode, "");
                };
                @Override
                public void onThrow(String errorMsg)
                {
                    m_Listener.onRequestRewarded(-1, "");
                };
            });
        }
    }

    public void getReward()
    {
        if ((m_LinkId == null) || (m_LinkId.equals("")))
        {
            return;
        }

        if (m_Listener != null)
        {
            // The claim sends the same three values as requstReward, but as a JSON body instead of
            // query parameters.
            Map<String, String> reqObject = new HashMap<>();
            reqObject.put("code", m_LinkId);
            reqObject.put("userId", WarriorGameServerLogin.getInstance().getUserId());
            reqObject.put("appId", WarriorGame.getInstance().getGameConfig("warrior_server_app_id"));
            String reqJson = JSON.toJSONString(reqObject);

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            WarriorHttpTools.doHttpPost("https://gw.game-api.example/client-api/rfm/user/award/receive", reqJson, headers,  new WarriorHttpCallback()
            {
                @Override
                public void onSuccess(String result)
                {
                    JSONObject root = JSON.parseObject(result);
                    // A 200 reply reports the data state to onGetRewared, and any other reply
                    // reports the reply code itself.
                    int code = root.getInteger("code");
                    if (code == 200)
                    {
                        JSONObject data = root.getJSONObject("data");
                        int status = data.getIntValue("state");
                        if (status == 20)
                        {
                            m_Listener.onGetRewared(status);
                        }
                        else
                        {
                            m_Listener.onGetRewared(status);
                        }
                    }
                    else
                    {
                        m_Listener.onGetRewared(code);
                    }
                };
                @Override
                public void onFailed(int errorCode, String errorMsg)
                {
                };
                @Override
                public void onThrow(String errorMsg)
                {
                };
            });
        }
    }
}
