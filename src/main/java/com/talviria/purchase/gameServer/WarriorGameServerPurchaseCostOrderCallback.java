/*
 * Receives the cost-order outcome: success, or a server or local error code.
 */
package com.talviria.purchase.gameServer;

public interface WarriorGameServerPurchaseCostOrderCallback {
    void onSuccess();
    void onFailed(String code);
}
