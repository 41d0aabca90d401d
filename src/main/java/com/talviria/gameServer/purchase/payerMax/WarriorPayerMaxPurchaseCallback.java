/*
 * Single-use outcome callback for a PayerMax payment; onFailed receives a code string.
 */
package com.talviria.gameServer.purchase.payerMax;

public interface WarriorPayerMaxPurchaseCallback {
    public void onSuccess();
    public void onFailed(String errorCode);
}
