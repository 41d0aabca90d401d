/*
 * Turns one activity entry from a fastjson JSONObject into public fields: id, type, four
 * timestamps, image and name strings, and a reward table. The table maps each reward group's "key"
 * to a list of maps, each holding the string "id" and "num" of one reward.
 */
package com.talviria.gameServer.activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WarriorActivityData {
    public int instanceID;
    public int activityType;
    public long previewTime;
    public long startTime;
    public long settlementTime;
    public long endTime;
    public String icon;
    public String activityName;
    public String backgroudImg;
    public Map<String, List<Map<String, String>>> content;

    public WarriorActivityData(JSONObject pActivity) {
        // These defaults are overwritten below: getLongValue yields 0 for a missing key, while
        // getString yields null, so icon, activityName and backgroudImg can end up null.
        this.previewTime = 0;
        this.startTime = 0;
        this.settlementTime = 0;
        this.endTime = 0;
        this.icon = "";
        this.activityName = "";
        this.backgroudImg = "";

        this.instanceID = pActivity.getIntValue("id");
        this.activityType = pActivity.getIntValue("type");
        this.previewTime = pActivity.getLongValue("readyTime");
        this.startTime = pActivity.getLongValue("startTime");
        this.settlementTime = pActivity.getLongValue("settlementTime");
        this.endTime = pActivity.getLongValue("endTime");
        this.icon = pActivity.getString("iconImage");
        this.activityName = pActivity.getString("name");
        this.backgroudImg = pActivity.getString("bgImage");

        this.content = new HashMap<>();
        // The entry must contain a "rewards" array. Each group in it needs a "key" and a "reward"
        // array whose items have "id" and "num".
        JSONArray rewards = pActivity.getJSONArray("rewards");
        for (int i = 0; i < rewards.size(); i++) {
            JSONObject item = rewards.getJSONObject(i);
            String key = item.getString("key");
            JSONArray rewardArray = item.getJSONArray("reward");
            List<Map<String, String>> rewardList = new ArrayList<>();
            for (int j = 0; j < rewardArray.size(); j++) {
                // getString turns numbers into text, so {"id":101,"num":5} is stored as
                // {"id":"101","num":"5"}.
                String id = rewardArray.getJSONObject(j).getString("id");
                String num = rewardArray.getJSONObject(j).getString("num");
                Map<String, String> reward = new HashMap<>();
                reward.put("id", id);
                reward.put("num", num);
                rewardList.add(reward);
            }
            // If two groups share a key, the later group replaces the earlier one in the map.
            this.content.put(key, rewardList);
        }
    }

    @Override
    public String toString() {
        return "WarriorActivityData{" +
                "instanceID=" + instanceID +
                ", activityType=" + activityType +
                ", previewTime=" + previewTime +
                ", startTime=" + startTime +
                ", settlementTime=" + settlementTime +
                ", endTime=" + endTime +
                ", icon='" + icon + '\'' +
                ", activityName='" + activityName + '\'' +
                ", backgroudImg='" + backgroudImg + '\'' +
                ", content=" + content +
                '}';
    }
}
