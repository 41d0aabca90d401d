/*
 * Outcome of QdSdk.purchase: success with signature data, a failure, or a cancel.
 */
package com.vellalia.sdk;

public interface LeyoPayCallback {
    void onSuccess(String productId, String signture, String signtureData);
    void onFailed(String productId, String failMsg);
    void onCancel(String productId);
}
