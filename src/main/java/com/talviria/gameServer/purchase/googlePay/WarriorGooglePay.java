/*
 * Wraps the Play Billing client as a lazily created singleton that loads in-app product details
 * and runs one-time purchases. init binds an Activity and starts the billing connection.
 * pullProductInfoList must then succeed after the connection reports OK, so that pay can find a
 * product by id. pay stores the caller's purchase callback and launches the billing flow; the
 * outcome arrives in the PurchasesUpdatedListener, goes through handlePurchase and ends in
 * purchaseSuccess or purchaseFail, which clear the stored callback. The connection flag, the
 * cached product list and the two callback slots are shared by all of these paths.
 */
package com.talviria.gameServer.purchase.googlePay;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.talviria.core.WarriorGame;

import java.util.ArrayList;
import java.util.List;

public class WarriorGooglePay {
    private static WarriorGooglePay m_Inst;
    private Activity m_BindActivity;
    private BillingClient m_BillingClient;
    private BillingClientStateListener m_BillingClientStateListener;

    private boolean m_IsInited = false;
    private boolean m_IsDebug = false;
    /**
     * Set only when setup finishes with OK and cleared on disconnect. pullProductInfoList refuses
     * to query while it is false, and a purchase error triggers a reconnect attempt while it is
     * false.
     */
    private boolean m_IsClientConnected = false;

    /**
     * Holds the last successful product details response and is never reset. Once it is non-null,
     * further pulls are refused with 902, so products are fetched successfully at most once per
     * instance.
     */
    private List<ProductDetails> m_ProductList = null;
    /**
     * Holds the last id list passed to pullProductInfoList; getProductInfo reuses it to retry the
     * fetch when no product list is cached.
     */
    private List<String> m_CacheNeedPullProductList = null;

    /**
     * Each callback slot holds one callback: a newer request replaces an older one, and each
     * callback is cleared after it is invoked, so it fires once.
     */
    private WarriorGooglePayProductListCallback m_PullProductCallback = null;
    private WarriorGooglePayPurchaseCallback m_PurchaseCallback = null;

    private static final String TAG = "WarriorGooglePay";

    /**
     * 获得单例
     */
    public static WarriorGooglePay getInstance(){
        if (m_Inst == null){
            m_Inst = new WarriorGooglePay();
        }
        return m_Inst;
    }

    /**
     * 初始化
     */
    public void init(Activity act){
        // A second call only logs; the activity and billing client from the first call stay in
        // use.
        if (m_IsInited){
            Log.e(TAG, "重复初始化");
            return;
        }
        m_IsInited = true;
        m_BindActivity = act;

        //连接google支付
        connectGooglePay();
    }

    /**
     * 连接google支付
     */
    private void connectGooglePay(){
        // 支付结果回调
        final PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                Log.d(TAG, "onPurchasesUpdated code = " + billingResult.getResponseCode() +
                        ", msg = "+billingResult.getDebugMessage());
                // An OK result with a null list skips this branch and lands in the generic error
                // branch below, where the OK code is reported as the failure.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        // Each purchase reports through the shared callback, which is cleared on
                        // first use, so when several purchases arrive only the first outcome
                        // reaches the caller.
                        handlePurchase(purchase);
                    }
                }else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // Re-query owned purchases and handle them.
                    queryPurchases();
                }else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // Handle an error caused by a user cancelling the purchase flow.
                    purchaseCancel();
                } else {
                    Log.e(TAG, "onPurchasesUpdated error, msg="+billingResult.getDebugMessage());
                    // Handle any other error codes.
                    purchaseFail(String.valueOf(billingResult.getResponseCode()));

                    // The connection is restarted only here; the state listener never reconnects
                    // by itself after onBillingServiceDisconnected.
                    if (!m_IsClientConnected){
                        m_BillingClient.startConnection(m_BillingClientStateListener);
                    }
                }
            }
        };

        // The client sends every purchase result to purchasesListener. With pending purchases
        // enabled, a PENDING purchase reaches handlePurchase and is reported as 1007.
        m_BillingClient = BillingClient.newBuilder(m_BindActivity)
                .setListener(purchasesListener)
                .enablePendingPurchases()
                .build();

        // Create a new ServiceConnection to handle callbacks when the service state changes.
        m_BillingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "google链接断开");
                m_IsClientConnected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished : "+billingResult.getResponseCode());
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
                    m_IsClientConnected = true;
                }
            }
        };

        // The connection is set up asynchronously: until onBillingSetupFinished reports OK,
        // product pulls fail with 901.
        m_BillingClient.startConnection(m_BillingClientStateListener);
    }

    /**
     * Fetches one-time purchases the account already owns. After ITEM_ALREADY_OWNED, this lets an
     * owned, unacknowledged purchase be consumed and reported as a success.
     */
    private void queryPurchases(){
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        m_BillingClient.queryPurchasesAsync(queryPurchasesParams,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases){
                        // An OK response with an empty list is treated as a failure, and the OK
                        // code's value is passed as the error string.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !purchases.isEmpty()) {
                            for (Purchase purchase : purchases) {
                                handlePurchase(purchase);
                            }
                        }else{
                            Log.e(TAG, "onQueryPurchasesResponse failed, code="+billingResult.getResponseCode());
                            purchaseFail(String.valueOf(billingResult.getResponseCode()));
                        }
                    }
                });
    }

    /**
     * Maps the purchase state to an outcome. A purchase that is purchased but not yet acknowledged
     * is consumed and reported as a success; an acknowledged one gives 1006, a pending one 1007,
     * and any other state 1008.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                // consumeAsync returns at once, so success is reported before the consume result
                // is known; a failed consume is only logged.
                consumeOrder(purchase);
                purchaseSuccess(purchase);
            }else{
                purchaseFail("1006");
            }
        }else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // 待支付
            purchaseFail("1007");
        }else{
            // 未支付
            purchaseFail("1008");
        }
    }

    /**
     * 支付成功的回调
     */
    private void purchaseSuccess(Purchase p){
        // If onSuccess throws, the callback has not been cleared yet, so the same callback then
        // receives onFailed with 1.
        try {
            if (m_PurchaseCallback != null){
                m_PurchaseCallback.onSuccess(p);
                m_PurchaseCallback = null;
            }
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
            if (m_PurchaseCallback != null){
                m_PurchaseCallback.onFailed("1");
            }
        }
    }

    /**
     * 支付出错
     */
    private void purchaseFail(String errorCode){
        if (m_PurchaseCallback != null){
            m_PurchaseCallback.onFailed(errorCode);
            m_PurchaseCallback = null;
        }
    }

    /**
     * 取消支付
     */
    private void purchaseCancel(){
        if (m_PurchaseCallback != null){
            // A cancel uses code 1, the same code as the exception path in purchaseSuccess.
            m_PurchaseCallback.onFailed("1");
            m_PurchaseCallback = null;
        }
    }

    /**
     * 消耗掉订单
     */
    private void consumeOrder(Purchase p){
        // Consuming the purchase token lets the same one-time product be bought again.
        final ConsumeParams params = ConsumeParams.newBuilder()
                                                .setPurchaseToken(p.getPurchaseToken())
                                                .build();
        m_BillingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    Log.d(TAG, "consume order is success");
                }else{
                    Log.d(TAG, "consume order is failed, detail -> " +
                            "code:"+billingResult.getResponseCode()+", msg:"+billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * 根据id获得商品信息
     */
    private ProductDetails getProductInfo(String id){
        // The loop runs only when the cache holds items. When the cache is missing or empty, the
        // last requested ids are re-requested without a callback, and this call still returns
        // null, so pay fails with 1005. With a non-null empty cache, that re-request stops at the
        // already-pulled check.
        if (m_ProductList != null && m_ProductList.size() > 0) {
            for (int i = 0; i < m_ProductList.size(); i++) {
                ProductDetails pd = m_ProductList.get(i);
                // The search compares ids exactly and is linear; id must be non-null for equals to
                // be called.
                if (id.equals(pd.getProductId())) {
                    return pd;
                }
            }
        }else{
            if (m_CacheNeedPullProductList != null){
                pullProductInfoList(m_CacheNeedPullProductList, null);
            }
        }
        return null;
    }

    /**
     * 拉取商品列表
     */
    public void pullProductInfoList(List<String> productIds, WarriorGooglePayProductListCallback callback){
        // The ids are kept even when the request is refused below, so getProductInfo can retry
        // with them later.
        m_CacheNeedPullProductList = productIds;
        m_PullProductCallback = callback;

        if (!m_IsClientConnected){
            Log.d(TAG, "客户端还未与google商店建立好连接");
            if (m_PullProductCallback != null){
                m_PullProductCallback.onFailed("901");
            }
            m_PullProductCallback = null;
            return;
        }

        // An already cached list ends the call with 902 through onFailed; the cached products are
        // not handed back.
        if (m_ProductList != null){
            Log.d(TAG, "商品已经拉取过了，无需重复拉取");
            if (m_PullProductCallback != null){
                m_PullProductCallback.onFailed("902");
            }
            m_PullProductCallback = null;
            return;
        }

        //正式拉取商品信息
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        for (int i=0;i<productIds.size();i++){
            list.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productIds.get(i))
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
            );
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(list)
                        .build();

        // The listener reads m_PullProductCallback when the response arrives. If another pull
        // replaced the slot in the meantime, the newer callback receives this result and the older
        // one never fires.
        m_BillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        if (WarriorGame.getInstance().getDebugMode()){
                            Log.d(TAG, productDetailsList.toString());
                        }

                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK &&
                                productDetailsList != null) {
                            // An OK response with an empty list is still cached. Later pulls are
                            // then refused with 902, and pay finds no product.
                            m_ProductList = productDetailsList;
                            if (m_PullProductCallback != null){
                                m_PullProductCallback.onSuccess(m_ProductList);
                            }
                        } else {
                            if (m_PullProductCallback != null){
                                m_PullProductCallback.onFailed(String.valueOf(billingResult.getResponseCode()));
                            }
                            Log.e(TAG, "未拉取到任何商品," + billingResult.getDebugMessage());
                        }
                        m_PullProductCallback = null;
                    }
                }
        );
    }


    /**
     * 请求支付
     */
    public void pay(String productID,
                    String gameOrderNo,
                    String gameUserID,
                    WarriorGooglePayPurchaseCallback callback){
        //根据peoductID拿到商品数据,执行支付需要用到此数据
        ProductDetails productDetails = getProductInfo(productID);
        // For an unknown product, the callback is invoked directly with 1005 and never stored, so
        // callback must be non-null here.
        if (productDetails != null) {

            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build());

            // The callback is stored before the launch so the purchase listener can route the
            // result; it replaces any callback left by an earlier unfinished pay.
            m_PurchaseCallback = callback;

            // The game user id is set as the account id and the game order number as the profile
            // id, so both are attached to the purchase.
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setObfuscatedAccountId(gameUserID)
                    .setObfuscatedProfileId(gameOrderNo)
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            // Launch the billing flow
            BillingResult billingResult = m_BillingClient.launchBillingFlow(m_BindActivity, flowParams);

            // The launch result is only logged; the stored callback is settled only from the
            // purchase listener paths.
            Log.d(TAG, "pay responseCode : " + billingResult.getResponseCode());

        }else {
            Log.e(TAG, "不存在的商品");
            callback.onFailed("1005");
        }
    }

}
