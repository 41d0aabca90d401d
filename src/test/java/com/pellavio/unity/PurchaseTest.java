/*
 * Drives the app's purchase flow the way Unity would under Robolectric. Each test starts the app
 * through TestApp and calls UnityActivityDelegate's static methods. Where the flow needs it,
 * payAtPaystation plays the paystation activity by hand. The test then compares the messages Unity
 * got, the fake GameServer's game orders, pay orders and events, the Adjust tokens and the rows of
 * the local warrior_pay_bridge table. Calls must follow the app's order: buyGem starts a purchase,
 * payAtPaystation waits for the activity started for result, and TestApp.settle lets queued work
 * finish before anything is checked.
 */
package com.pellavio.unity;

import static com.pellavio.unity.UnityActivityDelegate.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.pellavio.leyo.MainActivity;
import com.talviria.gameServer.purchase.googlePay.WarriorGooglePay;
import com.talviria.gameServer.purchase.googlePay.WarriorGooglePayProductListCallback;
import com.talviria.gameServer.purchase.googlePay.WarriorGooglePayPurchaseCallback;
import com.talviria.gameServer.purchase.payerMax.WarriorPayerMax;
import com.talviria.gameServer.purchase.payerMax.WarriorPayerMaxPurchaseCallback;
import com.talviria.purchase.bridge.WarriorPayBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import gameserver.GameServer;

/**
 * Jobs 11, 12, 13, 31, 32: prices, purchase, unfinished orders, replenish, the other pay channels.
 * Unity's calls are the static methods of UnityActivityDelegate.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Logs in and settles before clearing the Unity messages and Adjust events, so later
     * assertions count only what the purchase itself produced.
     */
    private static MainActivity startAndLogin() {
        MainActivity activity = TestApp.start();
        WarriorApiLogin("1");
        TestApp.settle();
        com.unity3d.player.UnityPlayer.messages.clear();
        Adjust.events.clear();
        return activity;
    }

    private static void buyGem() {
        // Every purchase here uses these same arguments; game orders come out as G1, G2 in call
        // order, which the assertions rely on.
        purchase("gem_1", "1.99", "1.99", "USD", "o1");
    }

    @Test
    public void unpaidPurchaseReportsFalse() {
        MainActivity activity = startAndLogin();
        buyGem();
        TestApp.settle(); // Back on the paystation

        // Without payAtPaystation the store is never paid: the game order stays CREATED, only the
        // purchase event with state 1 is logged, and no local row is written.
        assertEquals(List.of(j("{'fs_iap_buy_product_successful':false,'productId':'gem_1','failMsg':'pay failed'}")), TestApp.messages());
        GameServer server = GameServer.start();
        assertEquals(GameServer.CREATED, server.gameOrders.get("G1").state);
        assertEquals("G1", server.payOrders.get("P1").request.getString("rechargeId"));
        assertEquals(List.of(1), purchaseStates(server));
        assertEquals(List.of(), localOrders(activity));
    }

    @Test
    public void paidPurchaseIsVerifiedCostedAndTracked() throws Exception {
        MainActivity activity = startAndLogin();
        buyGem();
        // SUCCESS marks the pay order paid before the return URL is loaded, so the verify that
        // follows finds it paid.
        payAtPaystation(activity, "SUCCESS");
        TestApp.settle();

        assertEquals(List.of(j("{'fs_iap_buy_product_successful':true,'productId':'gem_1','signture':'','signtureData':''}")), TestApp.messages());
        GameServer server = GameServer.start();
        assertEquals(GameServer.COSTED, server.gameOrders.get("G1").state);
        assertEquals(List.of(), localOrders(activity));
        // A paid order logs purchase states 1 to 4, where the unpaid one stopped at 1, and ends
        // COSTED with its local row gone.
        assertEquals(List.of(1, 2, 3, 4), purchaseStates(server));
        // Tokens of purchase, internal_purchase_full_price, pack, gem; no first_purchase (no role time stored).
        assertEquals(List.of("tkpur1", "tkifp8", "tkpak6", "tkgem4"), adjustTokens());
        assertEquals("P1", Adjust.events.get(0).callbackParameters.get("wre_order_id"));
    }

    @Test
    public void firstPurchaseWithin48HoursOfRoleCreationIsTrackedOnce() throws Exception {
        // Written in seconds before the app starts: now minus 47 * 3600 = 169200 s, one hour
        // inside the 48-hour window the test name gives.
        RuntimeEnvironment.getApplication().getSharedPreferences("vellalia_sdk", 0).edit()
                .putLong("createRoleTime", System.currentTimeMillis() / 1000 - 47 * 3600).commit();
        MainActivity activity = startAndLogin();
        // Two full purchases; the expected list has tkfpu2 once, after the first purchase's four
        // tokens.
        for (int i = 0; i < 2; i++) {
            buyGem();
            payAtPaystation(activity, "SUCCESS");
            TestApp.settle();
        }

        // Both paid; first_purchase (tkfpu2) once.
        assertEquals(List.of("tkpur1", "tkifp8", "tkpak6", "tkgem4", "tkfpu2", "tkpur1", "tkifp8", "tkpak6", "tkgem4"), adjustTokens());
    }

    @Test
    public void verifyIsTriedFiveTimesThenTheOrderStaysLocal() throws Exception {
        MainActivity activity = startAndLogin();
        // The pay order is removed before payment, so every verify is refused; the app gives up
        // after 5 sends.
        assertEquals(5, buyWithVerifyRefused(activity));
        assertEquals(List.of(j("{'fs_iap_buy_product_successful':false,'productId':'gem_1','failMsg':'unknown serialId'}")), TestApp.messages());
        // The paid but unverified order is kept locally as serialId=productId.
        assertEquals(List.of("G1=gem_1"), localOrders(activity));

        // The server has no unconsumed order; the local row is reported.
        queryOrder("3");
        TestApp.settle();
        // The reply comes from the local row alone, so orderId is empty.
        assertEquals(j("{'queryOrderInfo':{'query_order_successful':true,'type':3,'data':[{'serialId':'G1','productId':'gem_1','orderId':''}]}}"), last());
    }

    @Test
    public void unfinishedOrdersMergeServerAndLocalOrdersAndAreReplenished() throws Exception {
        MainActivity activity = startAndLogin();
        WarriorSDKAPI(j("{'url':'check_unfinished_order','uid':'7'}"));
        TestApp.settle();
        // With no orders on either side, the check fails with this message and type 0.
        assertEquals(j("{'queryOrderInfo':{'query_order_successful':false,'type':0,'failMsg':'there is no unConfirm order'}}"), last());

        buyWithVerifyRefused(activity); // G1: a local row
        buyGem(); // G2: backed out
        TestApp.settle();
        replenishOrder("G1", "gem_1", "", "3");
        TestApp.settle();
        // Replenishing with an empty pay order id while G1 is still unpaid on the server fails
        // with '402', and the local row stays.
        assertEquals(j("{'replenishOrderInfo':{'fs_iap_buy_product_successful':false,'productId':'gem_1','failMsg':'402','type':3}}"), last());
        assertEquals(List.of("G1=gem_1"), localOrders(activity));

        // Both get paid on the server: G1 is on both sides, G2 on the server only.
        GameServer.start().gameOrders.get("G1").state = GameServer.PAID;
        GameServer.start().gameOrders.get("G2").state = GameServer.PAID;
        WarriorSDKAPI(j("{'url':'check_unfinished_order','uid':'7'}"));
        TestApp.settle();
        JSONArray data = JSON.parseObject(last()).getJSONObject("queryOrderInfo").getJSONArray("data");
        assertEquals(2, data.size());
        // The order of the merged list is not fixed, so the serialIds are compared as a set.
        assertEquals(Set.of("G1", "G2"), Set.of(data.getJSONObject(0).getString("serialId"), data.getJSONObject(1).getString("serialId")));

        replenishOrder("G1", "gem_1", "P1", "3");
        TestApp.settle();
        // With pay order P1, the replenish succeeds, the order ends COSTED and the local row is
        // deleted.
        assertEquals(j("{'replenishOrderInfo':{'fs_iap_buy_product_successful':true,'productId':'gem_1','serialId':'G1','type':3}}"), last());
        assertEquals(GameServer.COSTED, GameServer.start().gameOrders.get("G1").state);
        assertEquals(List.of(), localOrders(activity));
    }

    @Test
    public void bridgeNotInitialisedAnswers1001() throws Exception {
        startAndLogin();
        // Replaces the bridge's m_Inst with a fresh instance that was never initialised, so the
        // purchase answers 'Not init', the query answers '1001', and no game order is created.
        Field inst = WarriorPayBridge.class.getDeclaredField("m_Inst");
        inst.setAccessible(true);
        inst.set(null, new WarriorPayBridge());
        buyGem();
        queryOrder("3");
        TestApp.settle();

        assertEquals(List.of(
                j("{'fs_iap_buy_product_successful':false,'productId':'gem_1','failMsg':'Not init'}"),
                j("{'queryOrderInfo':{'query_order_successful':false,'failMsg':'1001','type':3}}")),
                TestApp.messages());
        assertTrue(GameServer.start().gameOrders.isEmpty());
    }

    @Test
    public void pricesComeFromTheStoreCatalogue() {
        TestApp.start();
        // An empty product list sends nothing to Unity.
        pullProductInfoList("");
        TestApp.settle();
        assertTrue(TestApp.messages().isEmpty());

        pullProductInfoList(j("{'gem_1':'','gem_2':''}"));
        TestApp.settle();
        assertEquals(1, TestApp.messages().size());
        // The prices come from the store's catalogue formatted as "$ 0.99"; the empty values
        // passed in are not used.
        assertEquals(Map.of("gem_1", "$ 0.99", "gem_2", "$ 4.99"), JSON.parseObject(last()).getJSONObject("iap_price"));
    }

    @Test
    public void countryCodeFallsBackToUsOrEmpty() {
        TestApp.start();
        // The default Locale is JVM-wide and outlives the test, so it is saved here and restored
        // in finally.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRANCE);
            assertEquals("FR", getCountryCode());
            Locale.setDefault(Locale.ENGLISH);
            // Locale.ENGLISH has no country, so getCountryCode falls back to "US" while
            // getCountryCodeAnalysis gives "".
            assertEquals("US", getCountryCode());
            assertEquals("", getCountryCodeAnalysis());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void googlePayPaysOnlyWhenTheStoreIsPaid() {
        TestApp.start();
        Results results = new Results();
        WarriorGooglePay pay = WarriorGooglePay.getInstance();
        // Pulling two ids yields "products 2" once the settle has run.
        pay.pullProductInfoList(List.of("gem_1", "gem_2"), results);
        TestApp.settle();
        // "ad_free" was not pulled, so the pay fails with 1005; gem_1 was pulled but the store is
        // unpaid, so it fails with 1.
        pay.pay("ad_free", "G1", "10001", results); // not pulled
        pay.pay("gem_1", "G1", "10001", results);
        TestApp.settle();
        try {
            // The test flag is reset in finally because BillingClient is static and would leak
            // into later tests.
            BillingClient.setPaidForTests(true);
            pay.pay("gem_2", "G2", "10001", results);
            TestApp.settle();
        } finally {
            BillingClient.setPaidForTests(false);
        }
        assertEquals(List.of("products 2", "failed 1005", "failed 1", "paid gem_2"), results);
    }

    @Test
    public void payerMaxPaysThroughItsPaystation() throws Exception {
        MainActivity activity = TestApp.start();
        Results results = new Results();
        WarriorPayerMax payerMax = WarriorPayerMax.getInstance();
        payerMax.init(activity);
        // null plays the Back button; SUCCESS and FAILED load the return URL with that status.
        for (String status : new String[]{"SUCCESS", "FAILED", null}) {
            payerMax.pay("gem_1", "P7", "https://payment-server.example/payment/cashier?serialId=P7", results);
            ShadowActivity.IntentForResult started = payAtPaystation(activity, status);
            // The caller forwards its activity's result and resume to the channel.
            payerMax.onActivityResult(started.requestCode, status == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null);
            payerMax.onResume();
        }
        assertEquals(List.of("paid", "failed 2", "failed 1"), results);
    }

    /** What a caller of the other-version channels is told. */
    private static class Results extends ArrayList<String> implements WarriorGooglePayProductListCallback,
            WarriorGooglePayPurchaseCallback, WarriorPayerMaxPurchaseCallback {
        public void onSuccess(List<ProductDetails> list) {
            add("products " + list.size());
        }

        /**
         * Records only the first product id of the purchase.
         */
        public void onSuccess(Purchase p) {
            add("paid " + p.getProducts().get(0));
        }

        public void onSuccess() {
            add("paid");
        }

        public void onFailed(String code) {
            add("failed " + code);
        }
    }

    /**
     * Plays the paystation opened for result: its web client sees the PayerMax return URL with status
     * (null: Back; SUCCESS after the test set the pay server's order paid), and activity gets the
     * result between its pause and resume.
     */
    private static ShadowActivity.IntentForResult payAtPaystation(Activity activity, String status) throws Exception {
        ShadowActivity host = shadowOf(activity);
        // The purchase reaches the paystation asynchronously. Each pass runs the main looper's
        // tasks, then sleeps 10 ms, and fails after 1500 passes, about 15 s.
        for (int i = 0; host.peekNextStartedActivityForResult() == null; i++) {
            assertTrue("no paystation opened", i < 1500);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ShadowActivity.IntentForResult started = host.getNextStartedActivityForResult();
        // Builds the activity class named in the intent with that same intent, so it sees the
        // pay_url extra.
        Activity screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent).setup().get();
        if (status == null) {
            screen.onBackPressed();
        } else {
            WebView web = screen.findViewById(com.talviria.purchase.R.id.webview);
            // Keeps the text after "serialId=": "...cashier?serialId=P7" gives "P7".
            String serial = started.intent.getStringExtra("pay_url").replaceAll(".*serialId=", "");
            if (status.equals("SUCCESS")) { // The player pays: the pay server's order is paid.
                GameServer server = GameServer.start();
                // Locks the server object, as the other changes to payOrders here do.
                synchronized (server) {
                    GameServer.PayOrder pay = server.payOrders.get(serial);
                    // A pay order removed earlier, as in buyWithVerifyRefused, stays missing, so
                    // the later verify is refused.
                    if (pay != null) {
                        pay.paid = true;
                    }
                }
            }
            // The web client must claim the return URL; this is what makes the paystation set its
            // result and finish.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                    "https://payment-server.example/payment/return?status=" + status + "&outTradeNo=" + serial));
        }
        assertTrue(screen.isFinishing());
        // The caller is paused, given the result and then resumed, the order Android uses. The
        // channel acts on the result when it resumes.
        new Instrumentation().callActivityOnPause(activity);
        host.receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        new Instrumentation().callActivityOnResume(activity);
        // Runs the tasks that the resume posted.
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /** A paid purchase whose pay order the pay server has lost, so it refuses every verify; returns how often it was sent. */
    private static int buyWithVerifyRefused(Activity activity) throws Exception {
        buyGem();
        // Waits for the paystation so that the purchase's pay order exists before it is removed.
        for (int i = 0; shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
            assertTrue("no paystation opened", i < 1500);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        GameServer server = GameServer.start();
        String serialId;
        synchronized (server) {
            // Only this purchase's pay order exists at this point in the tests that call it, so
            // the first key is the one to drop.
            serialId = server.payOrders.keySet().iterator().next();
            server.payOrders.remove(serialId);
        }
        payAtPaystation(activity, "SUCCESS");
        TestApp.settle();
        // The server counts verify requests per serialId.
        return server.verifyRequests.get(serialId);
    }

    private static List<Integer> purchaseStates(GameServer server) {
        // The state property of each "purchase" event, in logging order.
        return server.events.stream().filter(e -> e.name.equals("purchase")).map(e -> e.properties.getInteger("state")).collect(Collectors.toList());
    }

    private static List<String> adjustTokens() {
        return Adjust.events.stream().map(e -> e.eventToken).collect(Collectors.toList());
    }

    /** The warrior_pay_bridge rows as serialId=productId. */
    private static List<String> localOrders(Activity activity) {
        // Opened read-only and closed in finally, so the app's own handle on the database is not
        // disturbed.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("warrior_sdk_db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery("select serialId, productId from warrior_pay_bridge", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "=" + c.getString(1));
            }
        } finally {
            db.close();
        }
        return rows;
    }

    /** JSON written with single quotes. */
    private static String j(String json) {
        // "{'a':'b'}" becomes {"a":"b"}; an apostrophe inside a value would be turned into a quote
        // too.
        return json.replace('\'', '"');
    }

    private static String last() {
        List<String> messages = TestApp.messages();
        // Throws if Unity got no message at all.
        return messages.get(messages.size() - 1);
    }
}
