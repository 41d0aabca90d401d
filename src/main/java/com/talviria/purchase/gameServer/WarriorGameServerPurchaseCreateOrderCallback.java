/*
 * Receives the create-order outcome: the serialId on success, or an error code.
 */
package com.talviria.purchase.gameServer;

public interface WarriorGameServerPurchaseCreateOrderCallback {
    void onSuccess(String serialId);
    void onFailed(String code);
}
