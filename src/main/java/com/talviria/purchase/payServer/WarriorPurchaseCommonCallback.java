/*
 * Callback contract for a payment-server request: string results on success, a coded failure, or
 * an error message.
 */
package com.talviria.purchase.payServer;

public interface WarriorPurchaseCommonCallback {
    void onSuccess(String... args);

    void onFailed(int errorCode, String errorMsg);

    void onThrow(String errorMsg);
}
