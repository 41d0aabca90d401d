/*
 * Coordinates an in-app purchase across a game server, a payment server and a payment channel SDK,
 * and keeps a local SQLite record of orders that are not yet consumed. pay() creates a game order,
 * then a payment-server order, launches the channel, verifies the result with the payment server
 * and finally asks the game server to consume the order. Each stage reads and writes shared
 * per-purchase fields, which clearTempData() resets once the caller has been told the outcome.
 * getUnconsumeOrderList() and replenishOrder() recover orders left unconsumed. init() must run
 * before pay(), getUnconsumeOrderList() and replenishOrder(), which otherwise fail with code 1001.
 */
package com.talviria.purchase.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.alibaba.fastjson.JSON;
import com.talviria.adjust.WarriorAdjust;
import com.talviria.common.WarriorGameInfo;
import com.talviria.common.WarriorUtil;
import com.talviria.core.WarriorGame;
import com.talviria.dbHelper.WarriorSQLiteTools;
import com.talviria.firebaseAnalytics.WarriorFirebaseAnalytics;
import com.talviria.gameServer.login.WarriorGameServerLogin;
import com.talviria.gameServer.purchase.bridge.WarriorPayCostOrderCallback;
import com.talviria.gameServer.purchase.bridge.WarriorPayReplenishOrderCallback;
import com.talviria.purchase.gameServer.WarriorGameServerPurchase;
import com.talviria.purchase.gameServer.WarriorGameServerPurchaseCostOrderCallback;
import com.talviria.purchase.gameServer.WarriorGameServerPurchaseCreateOrderCallback;
import com.talviria.purchase.gameServer.WarriorGameServerPurchaseReplenishOrderCallback;
import com.talviria.purchase.payServer.WarriorPurchaseCommonCallback;
import com.talviria.purchase.payServer.WarriorPurchaseSystem;
import com.talviria.purchase.paychannel.WarriorPayChannel;
import com.talviria.purchase.paychannel.WarriorPayPurchaseCallback;
import com.talviria.warriorAnalytics.WarriorAnalytics;
import com.talviria.warriorAnalytics.WarriorThinkingAnalytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a singleton; the per-purchase fields below hold the state of one purchase at a time,
 * from pay() until its final callback.
 */
public class WarriorPayBridge
{
    private static final String TAG = "WarriorPayBridge";
    /**
     * Created lazily by getInstance() on its first call.
     */
    private static WarriorPayBridge m_Inst = null;

    /**
     * Counts payment-server verification attempts for the current purchase; reset to 0 before the
     * first attempt and again when retries run out.
     */
    private int m_TotalVerifyNum = 0;
    /**
     * Product ID, USD price (dollar), the amount argument of pay(), game-server order ID and
     * payment-server order ID of the purchase in progress; set across pay() and its callbacks and
     * cleared by clearTempData().
     */
    private String m_CurrentProductId = "";
    private double m_CurrentProductAmount = 0.0d;
    private double m_CurrentProductRUBPrice = 0.0d;
    private String m_CurrentGameOrderId = "";
    private String m_CurrentSerialId = "";
    /**
     * Every reported revenue except the full-price events is the USD price times this factor, e.g.
     * 1.99 * 0.7 = 1.393.
     */
    private float m_RevenueCoefficient = 0.7f;

    private Activity m_Activity = null;

    private WarriorPayBridgeCallback m_WarriorPayCallback;
    /**
     * Holds the caller of getUnconsumeOrderList() until the game server answers, then set back to
     * null.
     */
    private WarriorPayReplenishOrderCallback m_WarriorPayNotConsumedOrderCallback;

    /**
     * Column names id, serialId and productId, filled by createPurchaseDataTable(); later code
     * indexes them as 0, 1 and 2.
     */
    private String[] m_DbPurchaseFields = null;
    private String m_PurchaseDataTable = "warrior_pay_bridge";

    /**
     * In-memory mirror of the unconsumed-order table; addPurchaseOrderData() and
     * deletePurchaseOrderData() update it and the table together.
     */
    private Map<String, String> m_PurchaseOrderMap = new HashMap<>();   //本地没有消耗的订单集合   key是serialId  value是productId

    private boolean m_Inited = false;
    private boolean m_IsSandbox = false;

    public static WarriorPayBridge getInstance()
    {
        if (m_Inst == null)
        {
            m_Inst = new WarriorPayBridge();
        }

        return m_Inst;
    }

    /**
     * @brief  初始化
     */
    public void init(Activity act, boolean sandbox)
    {
        // A second init() leaves the channel, the payment system and the loaded order map as they
        // are, and ignores the new sandbox flag.
        if (m_Inited)
        {
            if (WarriorGame.getInstance().getDebugMode())
            {
                Log.d(TAG, "init: 重复初始化");
            }
            return;
        }

        m_Activity = act;

        WarriorPayChannel.getInstance().init(act);
        WarriorPurchaseSystem.getInstance().init();

        // The table must exist before launchAndReadDataTable() queries it to rebuild
        // m_PurchaseOrderMap.
        createPurchaseDataTable();
        launchAndReadDataTable();

        m_IsSandbox = sandbox;

        m_Inited = true;
    }

    /**
     * @brief  创建付费预存数据表
     */
    private void createPurchaseDataTable()
    {
        // All three columns are text; the id column is the one deletePurchaseOrderData() matches
        // on.
        m_DbPurchaseFields = new String[]{"id", "serialId", "productId"};
        Map<String, String> TableField = new HashMap<>();
        TableField.put(m_DbPurchaseFields[0], "varchar(20)");
        TableField.put(m_DbPurchaseFields[1], "varchar(20)");
        TableField.put(m_DbPurchaseFields[2], "varchar(30)");

        WarriorSQLiteTools.getInstance().createDataTable("warrior_sdk_db", m_PurchaseDataTable, TableField);
    }

    /**
     * @brief  第一次拉起sdk并读取未消耗的订单数据
     */
    private void launchAndReadDataTable()
    {
        // Reads every row, since all selection and ordering arguments are null; a null result
        // leaves the map empty.
        List<Map<String, String>> data = WarriorSQLiteTools.getInstance().queryData("warrior_sdk_db", m_PurchaseDataTable, m_DbPurchaseFields, null, null, null, null, null, null);
        if (data == null)
        {
            return;
        }

        for (int i = 0; i < data.size(); i++)
        {
            Map<String, String> item = data.get(i);
            // Rows written by addPurchaseOrderData() store the same value in id and serialId, so
            // they pass this check; any row where the two differ is skipped.
            if (Objects.equals(item.get(m_DbPurchaseFields[0]), item.get(m_DbPurchaseFields[1])))    //本地记录的订单id和serialId是一致的
            {
                m_PurchaseOrderMap.put(item.get(m_DbPurchaseFields[1]), item.get(m_DbPurchaseFields[2]));
            }
        }

        if (WarriorGame.getInstance().getDebugMode())
        {
            Log.d(TAG, "本地沒有消耗的订单列表: " + JSON.toJSONString(m_PurchaseOrderMap));
        }
    }

    /**
     * @brief  复制本地没消耗订单，合并给上层的未消耗订单回调
     */
    private Map<String, String> getNotConsumeProductData()
    {
        Map<String, String> data = new HashMap<>();
        // Copies entries into a new map so the merge in getUnconsumeOrderList() can remove keys
        // without touching m_PurchaseOrderMap.
        Set<String> keySets = m_PurchaseOrderMap.keySet();
        for (String key : keySets)
        {
            data.put(key, m_PurchaseOrderMap.get(key));
        }

        return data;
    }

    /**
     * @brief  回调后清除临时变量数据
     */
    private void clearTempData()
    {
        // Strings become null rather than empty, and the callback reference is dropped, so the
        // next pay() starts from a clean state.
        m_CurrentGameOrderId = null;
        m_CurrentSerialId = null;
        m_CurrentProductId = null;
        m_CurrentProductAmount = 0.0;
        m_CurrentProductRUBPrice = 0.0;
        m_WarriorPayCallback = null;
    }

    /**
     * @brief  记录未消耗订单
     */
    private void addPurchaseOrderData(String serialId, String productId)
    {
        // A repeated serialId overwrites the earlier productId in the map, so each order appears
        // once.
        m_PurchaseOrderMap.put(serialId, productId);

        Map<String, String> data = new HashMap<>();
        data.put(m_DbPurchaseFields[0], serialId);
        data.put(m_DbPurchaseFields[1], serialId);
        data.put(m_DbPurchaseFields[2], productId);

        // The database write lets the order survive an app restart, since launchAndReadDataTable()
        // reloads it during init().
        WarriorSQLiteTools.getInstance().replaceData("warrior_sdk_db", m_PurchaseDataTable, data);

        if (WarriorGame.getInstance().getDebugMode())
        {
            Log.e(TAG, "存储内购数据到本地 订单号：" + serialId + "  productId" + productId);
        }
    }

    /**
     * @brief  从本地存储数据库删除未消耗订单
     */
    private void deletePurchaseOrderData(String serialId)
    {
        m_PurchaseOrderMap.remove(serialId);

        // Deletes by the id column, which addPurchaseOrderData() filled with the same serialId.
        String selection = m_DbPurchaseFields[0] + "=?";
        String[] selectionArgs = {serialId};

        WarriorSQLiteTools.getInstance().deleteData("warrior_sdk_db", m_PurchaseDataTable, selection, selectionArgs);

        if (WarriorGame.getInstance().getDebugMode())
        {
            Log.e(TAG, "删除本地内购订单号数据：" + serialId);
        }
    }

    /**
     * @brief  是否是沙盒的
     */
    public boolean isSandbox()
    {
        return m_IsSandbox;
    }

    /**
     * @brief  adjust内购埋点
     */
    private void event2Adjust()
    {
        //金额直接传美元值，乘以收益系数
        double amount = m_CurrentProductAmount * m_RevenueCoefficient;

        //purchase
        AdjustEvent event = WarriorAdjust.getInstance().getAdjustEvent("purchase");  // 记录付费
        // Each event is sent only when WarriorAdjust returns one for the name; a null event is
        // skipped.
        if (event != null)
        {
            event.setRevenue(amount, "USD");
            event.addCallbackParameter("wre_product_id", m_CurrentProductId);
            event.addCallbackParameter("wre_order_id", m_CurrentSerialId);
            event.addCallbackParameter("wre_create_role_time", String.valueOf(WarriorGameInfo.getInstance().getCreateRoleTimeStamp()));
            Adjust.trackEvent(event);
        }

        //internal_purchase_full_price
        AdjustEvent event1 = WarriorAdjust.getInstance().getAdjustEvent("internal_purchase_full_price");
        if (event1 != null)
        {
            //记录原始金额
            event1.setRevenue(m_CurrentProductAmount, "USD");
            event1.addCallbackParameter("wre_product_id", m_CurrentProductId);
            event1.addCallbackParameter("wre_order_id", m_CurrentSerialId);
            event1.addCallbackParameter("wre_create_role_time", String.valueOf(WarriorGameInfo.getInstance().getCreateRoleTimeStamp()));
            Adjust.trackEvent(event1);
        }

        //pack：1.99美元的礼包
        if (Math.abs(m_CurrentProductAmount - 1.99) < 0.02)
        {
            // Fires for prices within 0.02 of 1.99, for example 1.98 (difference 0.01); such a
            // price also falls under the gem branch below.
            AdjustEvent event2 = WarriorAdjust.getInstance().getAdjustEvent("pack");
            if (event2 != null)
            {
                event2.setRevenue(amount, "USD");
                Adjust.trackEvent(event2);
            }
        }

        //gem: 9.99以内的为宝石
        if (m_CurrentProductAmount <= 9.99)
        {
            // The gem and ad_free branches split at 9.99, so a single purchase triggers one of
            // them: 9.99 counts as gem, 19.99 as ad_free.
            AdjustEvent event3 = WarriorAdjust.getInstance().getAdjustEvent("gem");
            if (event3 != null)
            {
                event3.setRevenue(amount, "USD");
                Adjust.trackEvent(event3);
            }
        }

        //ad_free
        if (m_CurrentProductAmount > 9.99)
        {
            AdjustEvent event4 = WarriorAdjust.getInstance().getAdjustEvent("ad_free");
            if (event4 != null)
            {
                event4.setRevenue(amount, "USD");
                Adjust.trackEvent(event4);
            }
        }
    }

    /**
     * 第一次购买
     */
    private void eventFirstPurchase()
    {
        // Once the record is "1", later purchases never send first_purchase again.
        if (WarriorGameInfo.getInstance().getFirstPurchaseRecord().equals("1")) return;

        //只记录创建角色48小时内的首次付费
        long now = System.currentTimeMillis() / 1000L;
        long createRoleTime = WarriorGameInfo.getInstance().getCreateRoleTimeStamp();
        // The window is 2 * 24 * 60 * 60 = 172800 seconds from role creation: a role created
        // 100000 seconds ago is counted, one created 200000 seconds ago is not, and the record
        // stays unset.
        if (now - createRoleTime > 2L * 24 * 60 * 60) return;

        // The record is set before the event is sent, so first_purchase is reported at most once
        // even when Adjust returns no event.
        WarriorGameInfo.getInstance().setFirstPurchaseRecord("1");

        double amount = m_CurrentProductAmount * m_RevenueCoefficient;

        AdjustEvent event = WarriorAdjust.getInstance().getAdjustEvent("first_purchase");
        if (event != null)
        {
            event.setRevenue(amount, "USD");
            Adjust.trackEvent(event);
        }
    }

    /**
     * @brief  自有内购埋点
     *
     * @param state： 1：拉起支付sdk 2：回调成功 3：支付服校验订单完成 4：游戏服消耗订单完成
     */
    private void event2WarriorAnalytics(int state)
    {
        // Called with state 1 from pay(), 2 after channel success, 3 after verification and 4
        // after consumption, always with the scaled price.
        double amount = m_CurrentProductAmount * m_RevenueCoefficient;  //按收益系数计算

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("product_id", m_CurrentProductId);
        parameter.put("price", amount);
        parameter.put("state", state);
        parameter.put("group_tag", WarriorGameInfo.getInstance().getUserTag());  //分组标记

        WarriorAnalytics.getInstance().event("purchase", parameter);
    }

    /**
     * @brief  Thinking Analytics用户属性埋点
     */
    private void event2TAUserProperty()
    {
        try
        {
            double amount = m_CurrentProductAmount * m_RevenueCoefficient;

            //用户累加值  total_pay_amount
            JSONObject totalPayAmountProp = new JSONObject(); //总付费金额
            // The scaled amount is sent under the add mode so each purchase accumulates into the
            // total.
            totalPayAmountProp.put("total_pay_amount", amount);
            WarriorThinkingAnalytics.getInstance().setUserProperties("add", totalPayAmountProp);

            //只设置一次的值 first_pay_time
            JSONObject firstPayTimeProp = new JSONObject();
            // The time is formatted in the GMT+8:00 zone and sent under setOnce, so later
            // purchases leave the first value in place.
            String firstPayTime = WarriorUtil.GetDateFormat(System.currentTimeMillis(), "GMT+8:00");
            firstPayTimeProp.put("first_pay_time", firstPayTime);   //首次付费时间
            WarriorThinkingAnalytics.getInstance().setUserProperties("setOnce", firstPayTimeProp);
        }
        catch (JSONException e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * @brief  firebase TotalAds埋点
     *  支付成功时进行埋点
     */
    private void event2FirebaseTotalAds()
    {
        // Sends the scaled purchase value under the Total_Ads_Revenue event name.
        double money = m_CurrentProductAmount * m_RevenueCoefficient;

        Bundle bundle = new Bundle();
        bundle.putDouble("value", money);
        bundle.putString("currency", "USD");

        WarriorFirebaseAnalytics.getInstance().event("Total_Ads_Revenue", bundle);
    }

    /**
     * @brief  firebase内购埋点
     *  当支付成功时就要进行埋点
     */
    private void event2Firebase()
    {
        //internal_app_purchase  这里传的是乘以收益系数后的值
        double amount = m_CurrentProductAmount * m_RevenueCoefficient;
        Bundle bundle = new Bundle();
        bundle.putDouble("value", amount);
        bundle.putString("currency", "USD");
        WarriorFirebaseAnalytics.getInstance().event("internal_app_purchase", bundle);

        //internal_purchase_full_price  这里传的是100%的值
        Bundle bundle1 = new Bundle();
        // Unlike internal_app_purchase above, this event carries the unscaled USD price.
        bundle1.putDouble("value", m_CurrentProductAmount);
        bundle1.putString("currency", "USD");
        WarriorFirebaseAnalytics.getInstance().event("internal_purchase_full_price", bundle1);
    }

    /**
     * @brief  使用支付渠道支付
     */
    private void payByChannel(String paySdkUrl)
    {
        // Needs m_CurrentProductId and m_CurrentSerialId already set by pay() and the
        // payment-server order callback; the URL comes from that same callback.
        WarriorPayChannel.getInstance().pay(m_CurrentProductId, m_CurrentSerialId, paySdkUrl, new WarriorPayPurchaseCallback()
        {
            @Override
            public void onSuccess()
            {
                //回调成功埋点  传美元，不需要换算成Micros
                event2Adjust();
                // 第一次付费
                eventFirstPurchase();
                event2WarriorAnalytics(2);

                event2TAUserProperty();
                event2FirebaseTotalAds();
                event2Firebase();

                //发送校验订单
                m_TotalVerifyNum = 0;
                // Analytics are sent before verification, so they are recorded even if
                // verification or consumption later fails.
                verifyOrder();
            }

            @Override
            public void onFailed(String code)
            {
                // The channel's failure code must be numeric text, or Integer.parseInt throws
                // before the caller is notified.
                m_WarriorPayCallback.onFailed(Integer.parseInt(code), "pay failed");
                clearTempData();
            }
        });
    }

    /**
     * @brief  支付SDK支付成功，向支付服验证订单，失败时最多重试5次
     */
    private void verifyOrder()
    {
        // With the counter reset to 0 by the channel callback, the onFailed branch below allows at
        // most five attempts: on the fifth failure the count reaches 5 and the caller gets the
        // error.
        m_TotalVerifyNum++;
        if (WarriorGame.getInstance().getDebugMode())
        {
            Log.e(TAG, "开始校验订单");
        }

        //先存储本地去校验订单
        addPurchaseOrderData(m_CurrentGameOrderId, m_CurrentProductId);

        // Verification uses the payment-server order ID, while the local record above is keyed by
        // the game-server order ID.
        WarriorPurchaseSystem.getInstance().verifyOrder(m_CurrentSerialId, "", "", new WarriorPurchaseCommonCallback()
        {
            @Override
            public void onSuccess(String... params)
            {
                verifyOrderFinish();
            }

            @Override
            public void onFailed(int errorCode, String detailMsg)
            {
                // Below 5, the failure restarts verifyOrder(), which also rewrites the same local
                // record.
                if (m_TotalVerifyNum >= 5)
                {
                    m_TotalVerifyNum = 0;
                    m_WarriorPayCallback.onFailed(errorCode, detailMsg);
                    clearTempData();
                }
                else
                {
                    verifyOrder();
                }
            }

            @Override
            public void onThrow(String exception)
            {
                // An exception reports code 6002 to the caller.
                m_WarriorPayCallback.onFailed(6002, exception);
            }
        });
    }

    /**
     * @brief  支付服验证订单完成
     */
    private void verifyOrderFinish()
    {
        //校验成功后通知游戏服消耗订单
        event2WarriorAnalytics(3);

        // 设置消耗参数
        Map<String, Object> paramter = new HashMap<>();
        // Consumption is keyed by the game-server order ID from createOrder, the same key that was
        // stored locally before verification.
        paramter.put("serialId", m_CurrentGameOrderId);
        paramter.put("isNewPurchaseSys", 1);
        // 消耗订单
        WarriorGameServerPurchase.getInstance().costOrder(paramter, new WarriorGameServerPurchaseCostOrderCallback()
        {
            @Override
            public void onSuccess()
            {
                event2WarriorAnalytics(4);

                //本地删除该订单
                deletePurchaseOrderData(m_CurrentGameOrderId);

                //通知游戏层
                m_WarriorPayCallback.onSuccess();
                clearTempData();
            }

            @Override
            public void onFailed(String error)
            {
                // The local record is only deleted on success, so a failed consumption leaves the
                // order for getUnconsumeOrderList() and replenishOrder() to pick up.
                m_WarriorPayCallback.onFailed(Integer.parseInt(error), "消耗订单失败");
                clearTempData();
            }
        });
    }

    /**
     * @brief  开始支付
     */
    public void pay(final String productId, final double amount, final double dollar, final String language, final String currency, final WarriorPayBridgeCallback callback)
    {
        // The caller's callback is used directly here because no state has been stored yet.
        if (!m_Inited)
        {
            //没有初始化，直接返回
            callback.onFailed(1001, "Not init");
            return;
        }

        m_CurrentProductId = productId;
        // dollar drives all analytics revenue; amount is what both servers receive when orders are
        // created.
        m_CurrentProductAmount = dollar;
        m_CurrentProductRUBPrice = amount;
        m_WarriorPayCallback = callback;

        //拉起SDK埋点
        event2WarriorAnalytics(1);

        //先向游戏服创建订单，会返回一个游戏服订单号
        final Map<String, Object> parameter = new HashMap<>();
        parameter.put("productId", productId);
        parameter.put("amount", amount);
        // The game server is asked first; its order ID then links the payment-server order, local
        // storage and consumption.
        parameter.put("type", "1");

        WarriorGameServerPurchase.getInstance().createOrder(parameter, new WarriorGameServerPurchaseCreateOrderCallback()
        {
            @Override
            public void onSuccess(String serialId)
            {
                // Stored before the payment-server request because verifyOrder() and
                // verifyOrderFinish() read it later.
                m_CurrentGameOrderId = serialId;

                //向支付服创建订单
                WarriorPurchaseSystem.getInstance().createOrder(WarriorGameServerLogin.getInstance().getUserId(), m_CurrentGameOrderId, m_CurrentProductId, m_CurrentProductRUBPrice, language, currency, "", new WarriorPurchaseCommonCallback()
                {
                    // params[0] must be the payment-server order ID and params[1] the channel URL;
                    // fewer than two values would throw an index exception.
                    @Override
                    public void onSuccess(String... params)
                    {
                        //先记录支付服orderId
                        m_CurrentSerialId = params[0];

                        if (WarriorGame.getInstance().getDebugMode())
                        {
                            Log.e(TAG, "充值创建订单成功");
                        }
                        //开始拉起第三方sdk支付
                        String sdkUrl = params[1];
                        payByChannel(sdkUrl);
                    }

                    @Override
                    public void onFailed(int errorCode, String detailMsg)
                    {
                        m_WarriorPayCallback.onFailed(errorCode, detailMsg);
                        clearTempData();
                    }

                    @Override
                    public void onThrow(String exception)
                    {
                        // Exceptions from the payment server report code 6001.
                        m_WarriorPayCallback.onFailed(6001, exception);
                        clearTempData();
                    }
                });
            }

            @Override
            public void onFailed(String error)
            {
                // The game server's error must be numeric text for Integer.parseInt, as with the
                // other server failures.
                m_WarriorPayCallback.onFailed(Integer.parseInt(error), "游戏服创建订单失败");
                clearTempData();
            }
        });
    }

    /**
     * @brief  获取未消耗订单
     */
    public void getUnconsumeOrderList(final WarriorPayReplenishOrderCallback callback)
    {
        if (!m_Inited)
        {
            //没有初始化，直接返回
            callback.onFailed("1001");
            return;
        }

        // Kept in a field until the asynchronous response arrives.
        m_WarriorPayNotConsumedOrderCallback = callback;

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("channel", "payerMax");
        parameter.put("isNewPurchaseSys", 1);

        String data = com.alibaba.fastjson.JSONObject.toJSONString(parameter);
        // The request is sent as a JSON string naming the payerMax channel.
        WarriorGameServerPurchase.getInstance().replenishOrder(data, new WarriorGameServerPurchaseReplenishOrderCallback()
        {
            @Override
            public void onSuccess(List<Map<String, String>> orders)
            {
                //合并游戏服与本地的未消耗订单后给游戏层

                //先读取本地的数据
                Map<String, String> data = getNotConsumeProductData();

                //对比游戏服订单列表 orders 本地与游戏服相同的数据，删除
                for (int i = 0; i < orders.size(); i++)
                {
                    Map<String, String> item = orders.get(i);
                    String serialId = item.get("serialId");

                    // Orders the game server already lists are dropped from the local copy so they
                    // are not returned twice.
                    if (data.containsKey(serialId))
                    {
                        data.remove(serialId);
                    }
                }

                //把本地存在但游戏服不存在的订单，添加到返回列表
                Set<String> keySets = data.keySet();
                // Example: server lists A and B, local store holds B and C; B is removed from the
                // copy and only C is appended, giving A, B, C.
                for (String key : keySets)
                {
                    Map<String, String> item = new HashMap<>();
                    item.put("serialId", key);
                    item.put("productId", data.get(key));
                    item.put("orderId", "");
                    // Appends to the server's list, so that list must be mutable; local-only
                    // orders carry an empty orderId.
                    orders.add(item);
                }

                //返回给上层
                m_WarriorPayNotConsumedOrderCallback.onSuccess(orders);
                m_WarriorPayNotConsumedOrderCallback = null;
            }

            @Override
            public void onFailed(String error)
            {
                m_WarriorPayNotConsumedOrderCallback.onFailed(error);
                m_WarriorPayNotConsumedOrderCallback = null;
            }
        });
    }

    /**
     * @brief  补偿游戏服没消耗的订单
     */
    public void replenishOrder(final String serialId, final WarriorPayCostOrderCallback callback)
    {
        if (!m_Inited)
        {
            //没有初始化，直接返回
            callback.onFailed("1001");
            return;
        }

        final Map<String, Object> parameter = new HashMap<>();
        parameter.put("serialId", serialId);
        parameter.put("isNewPurchaseSys", 1);

        // Uses the same consumption request as verifyOrderFinish() but for a caller-supplied
        // serialId, without touching the current purchase state.
        WarriorGameServerPurchase.getInstance().costOrder(parameter, new WarriorGameServerPurchaseCostOrderCallback()
        {
            @Override
            public void onSuccess()
            {
                //本地删除该订单
                deletePurchaseOrderData(serialId);

                //上层回调
                callback.onSuccess();
            }

            @Override
            public void onFailed(String error)
            {
                // On failure the local record is kept, so the order can be retried later.
                callback.onFailed(error);
            }
        });
    }

    /**
     * @brief  转发给支付渠道
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Passes activity results on so the channel can complete payments that run in another
        // activity.
        WarriorPayChannel.getInstance().onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * @brief  转发给支付渠道
     */
    public void onResume()
    {
        // Lets the channel react when the host activity resumes, such as after returning from an
        // external payment page.
        WarriorPayChannel.getInstance().onResume();
    }
}
