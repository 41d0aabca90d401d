/*
 * Turns one gift pack JSON object from the backend into plain fields and typed lists. The
 * constructor copies scalar values by key, then walks four arrays in turn: open conditions, direct
 * item rewards, staged steps each with its own item list, and sub-gifts each with their own
 * content list. Getters return the stored fields and lists themselves, so changes made through a
 * returned list show up in this object. toString dumps every field, including the nested lists.
 */
package com.talviria.refinedOperation.giftPack;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talviria.dataStruct.WarriorGiftStepData;
import com.talviria.dataStruct.WarriorItemData;
import com.talviria.dataStruct.WarriorLimitGiftStepData;

import java.util.ArrayList;
import java.util.List;

/**
 * @class WarriorGiftPackData
 * @brief 跟后台礼包的详细数据
 * */
public class WarriorGiftPackData {
    /**
     * @class GiftPackCondition
     * @brief 开启条件
     * */
    public class GiftPackCondition
    {
        /**
         * Filled by the constructor from each conditionList entry; type and compareType become 0
         * and value null when their keys are absent. As a non-static inner class, a condition can
         * only be created through an enclosing WarriorGiftPackData instance.
         */
        public int type;//条件类型
        public String value;  //条件内容
        public int compareType;//比较类型
        @Override
        public String toString() {
            return "GiftPackCondition{" +
                    "type=" + type +
                    ", value='" + value + '\'' +
                    ", compareType=" + compareType +
                    '}';
        }
    }

    public String groupTag;//用户分组
    public long id;//礼包id
    /**
     * Read from the JSON key skuId, not sku.
     */
    public String sku;//付费sku
    /**
     * Read from the JSON key type.
     */
    public String giftType;//礼包类型
    public String iconUrl;//轮播图片
    /**
     * Read from the key backgroundUrl, spelled with a lowercase g.
     */
    public String backGroundUrl;//背景图
    /**
     * Zero when the key is missing, because fastjson's getLongValue falls back to 0; the same
     * holds for endTime.
     */
    public long startTime;//开始时间
    public long endTime;//结束时间
    /**
     * Zero when absent, since getIntValue returns 0 for a missing key.
     */
    public int buyNum;//购买次数限制
    /**
     * Kept as the raw string sent by the backend; nothing here parses it into a number.
     */
    public String discountRate;//折扣力度
    public String theme;//主题国际化
    public String localized;//礼包标题国际化

    public List<GiftPackCondition> conditions;//开启条件

    public List<WarriorItemData> items;//礼包内容项
    public List<WarriorGiftStepData> steps; //阶梯式礼包
    /**
     * Built from the JSON array itemData, which is separate from the itemList used for items.
     */
    public List<WarriorLimitGiftStepData> subGifts;//多个子礼包

    /**
     * inData must be non-null and contain the arrays conditionList, itemList, phaseList and
     * itemData, because size() is called directly on each getJSONArray result; an empty array
     * simply yields an empty list.
     */
    public WarriorGiftPackData(JSONObject inData)
    {
        // String fields stay null when their keys are missing, while the numeric ones below
        // default to 0.
        groupTag = inData.getString("groupTag");
        id = inData.getLongValue("id");
        iconUrl = inData.getString("iconUrl");
        giftType = inData.getString("type");
        backGroundUrl = inData.getString("backgroundUrl");
        startTime = inData.getLongValue("startTime");
        endTime = inData.getLongValue("endTime");
        buyNum = inData.getIntValue("buyNum");
        sku = inData.getString("skuId");
        discountRate = inData.getString("discountRate");
        theme = inData.getString("theme");
        localized = inData.getString("localized");

        conditions = new ArrayList<>();
        JSONArray conditionsJson = inData.getJSONArray("conditionList");
        for(int i=0;i<conditionsJson.size();i++)
        {
            JSONObject inConJson = conditionsJson.getJSONObject(i);

            GiftPackCondition item = new GiftPackCondition();
            item.type = inConJson.getIntValue("type");
            item.value = inConJson.getString("value");
            item.compareType = inConJson.getIntValue("compareType");
            conditions.add(item);
        }

        items = new ArrayList<>();
        JSONArray rewardsJson = inData.getJSONArray("itemList");
        for(int i=0;i<rewardsJson.size();i++)
        {
            JSONObject inReward = rewardsJson.getJSONObject(i);

            WarriorItemData item = new WarriorItemData();
            item.id = inReward.getString("id");
            // The JSON key is num, stored as count; id is read with getString, so a numeric id
            // arrives as its text form.
            item.count = inReward.getIntValue("num");
            items.add(item);
        }

        steps = new ArrayList<>();
        JSONArray stepsJson = inData.getJSONArray("phaseList");
        for(int i=0;i<stepsJson.size();i++)
        {
            JSONObject inStep = stepsJson.getJSONObject(i);
            WarriorGiftStepData tempStep = new WarriorGiftStepData();

            // Each step carries its own purchase id under phaseProductId.
            tempStep.skuId = inStep.getString("phaseProductId");

            // Every phase entry needs its own itemList array; items are rebuilt per step into a
            // fresh list, so steps do not share one.
            JSONArray tempStepItems = inStep.getJSONArray("itemList");
            List<WarriorItemData> ranItems = new ArrayList<>();
            for(int j=0;j<tempStepItems.size();j++)
            {
                JSONObject tempRewardJson = tempStepItems.getJSONObject(j);
                WarriorItemData tempReward = new WarriorItemData();

                tempReward.id = tempRewardJson.getString("id");
                tempReward.count = tempRewardJson.getIntValue("num");
                ranItems.add(tempReward);
            }
            tempStep.items = ranItems;
            steps.add(tempStep);
        }

        subGifts = new ArrayList<>();
        JSONArray subGiftJsonList = inData.getJSONArray("itemData");
        for(int i=0;i<subGiftJsonList.size();i++)
        {
            JSONObject inSubGiftJson = subGiftJsonList.getJSONObject(i);
            WarriorLimitGiftStepData subTempData = new WarriorLimitGiftStepData();
            // index is copied as given; the list keeps JSON order and is not sorted by it.
            subTempData.index = inSubGiftJson.getIntValue("index");
            // Here num is the sub-gift's purchase limit, stored as buyNum, unlike the num of item
            // entries, which is a count.
            subTempData.buyNum = inSubGiftJson.getIntValue("num");
            subTempData.skuId = inSubGiftJson.getString("skuId");
            subTempData.discountRate = inSubGiftJson.getString("discountRate");
            subTempData.localized = inSubGiftJson.getString("localized");

            // Sub-gift rewards sit under content rather than itemList, with the same id and num
            // keys as other item entries.
            JSONArray inSubGiftItemsJson = inSubGiftJson.getJSONArray("content");
            List<WarriorItemData> subTempItems = new ArrayList<>();
            for(int j=0;j<inSubGiftItemsJson.size();j++)
            {
                JSONObject tempItemJson = inSubGiftItemsJson.getJSONObject(j);
                WarriorItemData tempItemData = new WarriorItemData();
                tempItemData.id = tempItemJson.getString("id");
                tempItemData.count = tempItemJson.getIntValue("num");
                subTempItems.add(tempItemData);
            }
            subTempData.items = subTempItems;
            subGifts.add(subTempData);
        }
    }

    public String getGroupTag()
    {
        return groupTag;
    }

    public long getId()
    {
        return id;
    }

    public String getSku()
    {
        return sku;
    }

    public String getGiftType()
    {
        return giftType;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getBackGroundUrl()
    {
        return backGroundUrl;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public int getBuyNum()
    {
        return buyNum;
    }

    public String getDiscountRate()
    {
        return discountRate;
    }

    /**
     * Returns the conditions list itself rather than a copy.
     */
    public List<GiftPackCondition> getOpenConditions()
    {
        return conditions;
    }

    public List<WarriorItemData> getItems()
    {
        return items;
    }

    public List<WarriorGiftStepData> getSteps()
    {
        return steps;
    }

    public String getTheme()
    {
        return theme;
    }

    public String getLocalized()
    {
        return localized;
    }

    public List<WarriorLimitGiftStepData> getSubGifts()
    {
        return subGifts;
    }

    @Override
    public String toString() {
        // Nested lists print through their elements' toString, so conditions appear as
        // GiftPackCondition{...} entries.
        return "WarriorGiftPackData{" +
                "groupTag='" + groupTag + '\'' +
                ", id=" + id +
                ", sku='" + sku + '\'' +
                ", giftType='" + giftType + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", backGroundUrl='" + backGroundUrl + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", buyNum=" + buyNum +
                ", conditions=" + conditions +
                ", items=" + items +
                ", discountRate='" + discountRate + '\'' +
                ", steps=" + steps +
                ", theme='" + theme + '\'' +
                ", localized='" + localized + '\'' +
                ", subGifts=" + subGifts +
                '}';
    }
}
