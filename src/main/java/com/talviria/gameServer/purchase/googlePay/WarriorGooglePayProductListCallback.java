/*
 * Product details returned by Google Play Billing, or an error code.
 */
package com.talviria.gameServer.purchase.googlePay;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface WarriorGooglePayProductListCallback {
    void onSuccess(List<ProductDetails> productList);
    void onFailed(String code);
}
