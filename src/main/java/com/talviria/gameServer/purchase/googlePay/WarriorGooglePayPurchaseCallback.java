/*
 * The Purchase from Google Play Billing, or an error code.
 */
package com.talviria.gameServer.purchase.googlePay;

import com.android.billingclient.api.Purchase;

public interface WarriorGooglePayPurchaseCallback {
    void onSuccess(Purchase purchase);
    void onFailed(String code);
}
