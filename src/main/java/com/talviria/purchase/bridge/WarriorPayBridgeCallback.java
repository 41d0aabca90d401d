package com.talviria.purchase.bridge;

/**
 * Result of WarriorPayBridge.pay: onSuccess once the order is paid and consumed, otherwise
 * onFailed with a numeric code and a message.
 */
public interface WarriorPayBridgeCallback {
    void onSuccess();
    void onFailed(int code, String msg);
}
