/*
 * Receives the verify-order outcome: success when data.state is 1, otherwise an error code.
 */
package com.talviria.purchase.gameServer;

public interface WarriorGameServerPurchaseVerifyOrderCallback {
    void onSuccess();
    void onFailed(String code);
}
