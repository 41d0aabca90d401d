/*
 * Receives replenish results as one string map per returned order, or an error code.
 */
package com.talviria.purchase.gameServer;

import java.util.List;
import java.util.Map;

public interface WarriorGameServerPurchaseReplenishOrderCallback {
    void onSuccess(List<Map<String, String>> list);
    void onFailed(String code);
}
