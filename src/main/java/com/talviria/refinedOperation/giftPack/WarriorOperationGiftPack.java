/*
 * Fetches the gift packs meant for one user from the backend, turns each into a
 * WarriorGiftPackData and hands the list to the caller's callback. A single lazily created
 * instance serves all callers. Every stage is also reported as a get_rfm analytics event whose
 * state tells what happened: 0 when the request starts, 1 for each parsed pack, 5 for an empty
 * list, 4 for a non-200 server code, 2 for a transport failure and 3 for a thrown error. After a
 * non-empty result, the first pack's group tag becomes the user tag.
 */
package com.talviria.refinedOperation.giftPack;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talviria.common.WarriorGameInfo;
import com.talviria.core.WarriorGame;
import com.talviria.socket.WarriorHttpCallback;
import com.talviria.socket.WarriorHttpTools;
import com.talviria.warriorAnalytics.WarriorAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class WarriorOperationGiftPack {
    private static final String TAG = "WarriorOperationGift";

    private static WarriorOperationGiftPack m_Inst = null;

    public static WarriorOperationGiftPack getInstance()
    {
        if(m_Inst==null)
        {
            m_Inst = new WarriorOperationGiftPack();
        }
        return m_Inst;
    }

    public void GetGiftPackList(String userId,String country,String versionInfo,WarriorGiftPackCallback callback)
    {
        String queryStr = "https://gw.gamestudio.example/client-api/rfm/user/tag/get-by-id?appId=%s&userId=%s&appVersion=%s&country=%s";
        String appId = WarriorGame.getInstance().getGameConfig("warrior_server_app_id");
        // Arguments fill the placeholders in order: app id from game config, then userId,
        // versionInfo as appVersion, and country.
        String url = String.format(queryStr,appId,userId,versionInfo,country);

        Map<String,String> headMap = new HashMap<>();
        headMap.put("Content-Type","application/json");

        // State 0 is logged before the request goes out.
        this.event2Thinking("0","","","");

        WarriorHttpTools.doHttpGet(url, headMap, new WarriorHttpCallback() {
            @Override
            public void onSuccess(String data) {

                if(WarriorGame.getInstance().getDebugMode())
                {
                    Log.e(TAG,data);
                }

                JSONObject outData = JSON.parseObject(data);
                // The body must hold an integer code; 200 is success, and any other value is
                // passed to onFailed together with the body's message.
                int code = outData.getInteger("code");
                if(code==200)
                {
                    JSONObject realData = outData.getJSONObject("data");
                    JSONArray giftInList = realData.getJSONArray("giftPackList");

                    List<WarriorGiftPackData> giftList = new ArrayList<>();
                    for(int i=0;i<giftInList.size();i++)
                    {
                        JSONObject curData = giftInList.getJSONObject(i);
                        WarriorGiftPackData tempData = new WarriorGiftPackData(curData);
                        giftList.add(tempData);

                        // Each pack logs state 1 with its own group tag and type.
                        String tempTag = giftList.get(i).getGroupTag();
                        String giftType = giftList.get(i).getGiftType();

                        event2Thinking("1",tempTag,"",giftType);
                    }
                    // The callback gets the list before the user tag is set, and an empty list is
                    // still delivered as a success.
                    callback.onSuccess(giftList);

                    if(giftList.size()>0)
                    {
                        // Only the first pack's tag is stored; tags of later packs go solely to
                        // analytics.
                        String tempTag = giftList.get(0).getGroupTag();
                        WarriorGameInfo.getInstance().setUserTag(tempTag);
                    }
                    else
                    {
                        event2Thinking("5","","","");
                    }
                }
                else
                {
                    String message = outData.getString("message");
                    callback.onFailed(code,message);

                    event2Thinking("4","",message,"");
                }
            }

            @Override
            public void onFailed(int code, String msg) {

                callback.onFailed(code,msg);

                event2Thinking("2","",msg,"");
            }

            @Override
            public void onThrow(String msg) {

                // Errors thrown during the request reach the caller as code -3 with the thrown
                // message.
                callback.onFailed(-3,msg);

                event2Thinking("3","",msg,"");
            }
        });
    }

    /**
     * Sends a get_rfm event with tag, state, msg and type; if building the JSON throws
     * JSONException, the event is not sent and nothing is reported.
     */
    private void event2Thinking(String stateStr,String tag,String msg,String type)
    {
        try {
            org.json.JSONObject evJson = new org.json.JSONObject();
            evJson.put("tag",tag);
            evJson.put("state",stateStr);
            evJson.put("msg",msg);
            evJson.put("type",type);

            WarriorAnalytics.getInstance().event("get_rfm",evJson);
        }catch (JSONException ex)
        {

        }
    }
}
