/*
 * Outcome of one channel payment: success, or failure with a string code.
 */
package com.talviria.purchase.paychannel;

public interface WarriorPayPurchaseCallback {
    void onSuccess();

    void onFailed(String errorMsg);
}
