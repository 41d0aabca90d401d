/*
 * Fetches the signed-in player's mail list and marks a single mail with state 1 on the game
 * server. Both methods check login first and, if it fails, report failure at once without any
 * request. Otherwise they make an asynchronous call through WarriorHttpTools with the game
 * server's URL and headers. Every result is then turned into a single call on the caller's
 * callback: a plain error string for failures, or parsed data for success.
 */
package com.talviria.gameServer.mail;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talviria.common.WarriorUtil;
import com.talviria.gameServer.core.WarriorGameServer;
import com.talviria.gameServer.login.WarriorGameServerLogin;
import com.talviria.socket.WarriorHttpCallback;
import com.talviria.socket.WarriorHttpTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WarriorGameServerMail
{
    private static final String TAG = "WarriorGameServerMail";

    /**
     * Created lazily on the first getInstance call and then shared by every caller.
     */
    private static WarriorGameServerMail m_Inst;

    private boolean m_IsInited = false;

    public static WarriorGameServerMail getInstance()
    {
        if (m_Inst == null)
        {
            m_Inst = new WarriorGameServerMail();
        }
        return m_Inst;
    }

    /**
     * 请求邮件列表
     */
    public void requestMailList(final WarriorGSRequestMailCallback callback)
    {
        // Without a login, onFailed runs on the calling thread before any network work is done.
        if (!WarriorGameServerLogin.getInstance().isLoginIn())
        {
            Log.e(TAG, "requestMailList : 还未登录");
            callback.onFailed("未登录");
            return;
        }

        // The country code goes into the query string, so the server can pick mail for that
        // region.
        String code = WarriorUtil.GetCountryCode();
        Log.e(TAG, "请求邮件列表 -> " + code);

        WarriorHttpTools.doHttpGet(WarriorGameServer.getInstance().getRequestMailListUrl() +
                        "?countryCode=" + code,
                WarriorGameServer.getInstance().getHeaders(true),
                new WarriorHttpCallback()
                {
                    @Override
                    public void onSuccess(String body_string)
                    {
                        JSONObject res = JSON.parseObject(body_string);
                        // The list comes from the response's "data" field, which is parsed again
                        // as a JSON array of mail info objects.
                        List<WarriorGameServerMailInfo> data = JSON.parseArray(res.getString("data"),
                                WarriorGameServerMailInfo.class);

                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailed(int code, String error)
                    {
                        // The HTTP status code is dropped, and only the error text reaches the
                        // caller.
                        callback.onFailed(error);
                    }

                    @Override
                    public void onThrow(String why)
                    {
                        callback.onFailed(why);
                    }
                });
    }

    /**
     * 修改邮件状态
     */
    public void changeMailState(String mailId,
                                final WarriorGSChangeMailStateCallback callback)
    {
        if (!WarriorGameServerLogin.getInstance().isLoginIn())
        {
            Log.e(TAG, "changeMailState : 还未登录");
            callback.onFailed("未登录");
            return;
        }

        String url = WarriorGameServer.getInstance().getChangeMailStateUrl();
        Map<String, Object> map = new HashMap<>();
        map.put("mailId", mailId);
        map.put("userId", WarriorGameServerLogin.getInstance().getUserId());
        // State 1 is the only state this method ever sends, and the reply must echo it back to
        // count as success.
        map.put("state", 1);
        String param = JSON.toJSONString(map);

        WarriorHttpTools.doHttpPost(url, param,
                WarriorGameServer.getInstance().getHeaders(true),
                new WarriorHttpCallback() {
                    @Override
                    public void onSuccess(String body_string) {
                        JSONObject res = JSON.parseObject(body_string);

                        // The errorCode is only read when the echoed state is not 1.
                        String errorCode = res.getString("errorCode");
                        JSONObject data = res.getJSONObject("data");
                        // 修改成功
                        if (data != null && Integer.valueOf(1).equals(data.getInteger("state"))) {
                            callback.onSuccess();
                        } else {
                            if ("401".equals(errorCode)) {
                                callback.onFailed("邮件id不存在");
                            } else if ("402".equals(errorCode)) {
                                callback.onFailed("邮件状态无法回退");
                            } else {
                                callback.onFailed("未知错误");
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String error) {
                        callback.onFailed(error);
                    }

                    @Override
                    public void onThrow(String why) {
                        callback.onFailed(why);
                    }
                });
    }

}
