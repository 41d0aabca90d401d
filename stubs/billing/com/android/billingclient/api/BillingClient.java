// Stand-in for Google Play Billing (not served). Products come from /billing_catalogue.json on the
// class path. A billing flow is cancelled by the user unless a test called setPaidForTests(true);
// then it is PURCHASED and stays in the store (one per process) until consumed. Every listener is
// called back posted on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    private static volatile boolean s_Paid = false;
    /** Paid purchases not yet consumed, by token. */
    private static final Map<String, Purchase> s_Unconsumed = new LinkedHashMap<>();
    private static int s_OrderCount = 0;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /** Test hook: true makes every billing flow paid, false cancelled by the user. */
    public static void setPaidForTests(boolean paid) {
        s_Paid = paid;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "response code " + code);
    }

    public void startConnection(final BillingClientStateListener listener) {
        // Setup always reports OK, and onBillingServiceDisconnected is never called, whereas the
        // real client can fail to connect or lose the service later.
        main.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        Map<String, ProductDetails> catalogue = loadCatalogue();
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.productList) {
            if (catalogue.containsKey(p.productId)) {
                found.add(catalogue.get(p.productId));
            }
        }
        main.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /**
     * The activity is ignored and no purchase screen appears, so only setPaidForTests decides the
     * outcome; the call returns OK even when the cancellation follows through the listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!s_Paid) {
            main.post(() -> purchasesListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
            return result(BillingResponseCode.OK);
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        final Purchase purchase;
        synchronized (s_Unconsumed) {
            purchase = new Purchase(productId, "token-" + UUID.randomUUID(), "GPA.0000-" + (++s_OrderCount));
            s_Unconsumed.put(purchase.getPurchaseToken(), purchase);
        }
        final List<Purchase> list = new ArrayList<>();
        list.add(purchase);
        main.post(() -> purchasesListener.onPurchasesUpdated(result(BillingResponseCode.OK), list));
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        boolean known;
        synchronized (s_Unconsumed) {
            known = s_Unconsumed.remove(params.purchaseToken) != null;
        }
        final int code = known ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> listener.onConsumeResponse(result(code), params.purchaseToken));
    }

    /**
     * The product type in params is ignored and every unconsumed purchase comes back, where the
     * real client filters by type.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> list;
        synchronized (s_Unconsumed) {
            list = new ArrayList<>(s_Unconsumed.values());
        }
        main.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), list));
    }

    private static Map<String, ProductDetails> loadCatalogue() {
        Map<String, ProductDetails> map = new LinkedHashMap<>();
        // The catalogue is read again on every query; a missing or malformed file throws
        // IllegalStateException from the query call itself, instead of reaching the listener as a
        // failed response.
        try (InputStream in = BillingClient.class.getResourceAsStream("/billing_catalogue.json")) {
            JSONArray items = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.getJSONObject(i);
                map.put(o.getString("productId"), new ProductDetails(o.getString("productId"),
                        new ProductDetails.OneTimePurchaseOfferDetails(o.getLong("priceAmountMicros"),
                                o.getString("priceCurrencyCode"), o.getString("formattedPrice"))));
            }
        } catch (Exception e) {
            throw new IllegalStateException("billing_catalogue.json unreadable", e);
        }
        return map;
    }
}
