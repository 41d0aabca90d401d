// Stand-in for Google Play Billing (not served): a paid, not yet acknowledged purchase.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final String productId;
    private final String purchaseToken;
    private final String orderId;

    Purchase(String productId, String purchaseToken, String orderId) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
    }

    /**
     * Always PURCHASED, so a pending purchase never occurs here.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    /**
     * Always false, even after a consume.
     */
    public boolean isAcknowledged() {
        return false;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }
}
