package com.talviria.gameServer.purchase.bridge;

import java.util.List;
import java.util.Map;

/**
 * The orders paid but not yet consumed, each a map with serialId, productId and orderId.
 */
public interface WarriorPayReplenishOrderCallback {
    void onSuccess(List<Map<String, String>> list);
    void onFailed(String code);
}
