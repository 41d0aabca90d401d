/*
 * Sends a mail address to a remote HTTPS endpoint as a JSON body, together with the stored adjust
 * id and the game's bi_app_id config value. The singleton keeps the adjust id from setAdjustId, so
 * that call must come before uploadMailInfo for the id to be included; until then an empty string
 * is sent. The request runs inside a Handler given to HttpThread, and its outcome is only logged,
 * never returned.
 */
package com.talviria.collect;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.talviria.core.WarriorGame;
import com.talviria.thread.Handler;
import com.talviria.thread.HttpThread;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class WarriorMailInfoCollect {
    private static final String TAG = "WarriorMailInfoCollect";
    private static WarriorMailInfoCollect m_Inst;
    private String m_AdjustId = "";

    public static WarriorMailInfoCollect getInstance(){
        if(null == m_Inst)
            m_Inst = new WarriorMailInfoCollect();
        return m_Inst;
    }

    public void setAdjustId(String value){
        m_AdjustId = value;
    }

    public void uploadMailInfo(String mail){
        // The values are captured when uploadMailInfo is called, so a later setAdjustId does not
        // change an upload that is already queued.
        Map<String, Object> params = new HashMap<>();
        params.put("mail", mail);
        params.put("adjustId", m_AdjustId);
        params.put("appId", WarriorGame.getInstance().getGameConfig("bi_app_id"));
        Handler handler = new Handler(){
            @Override
            public void action() {
                sendMailInfo2Server(JSON.toJSONString(params));
            }
        };
        HttpThread.getInstance().addHandler(handler);
    }

    /**
     * Only the status code is checked: 200 logs success and any other code logs failure.
     * IOException and every other exception are caught and logged, so nothing reaches the caller.
     */
    private void sendMailInfo2Server(String param){
        try {
            URL url = new URL("https://api.sdk-gateway.example/mail/add");
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream os = connection.getOutputStream();
            // getBytes() encodes with the platform default charset.
            os.write(param.getBytes());
            //读取响应结果
            int code = connection.getResponseCode();
            if (code == HttpsURLConnection.HTTP_OK) {
                Log.d(TAG, "upload success");
            } else {
                Log.e(TAG, "upload failed");
            }
        } catch (IOException e){
            Log.e(TAG, "网络IO异常" + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "其他异常" + e.getMessage());
        }
    }
}
