package com.talviria.gameServer.purchase.bridge;

/**
 * Result of consuming (costing) one game-server order.
 */
public interface WarriorPayCostOrderCallback {
    void onSuccess();
    void onFailed(String code);
}
