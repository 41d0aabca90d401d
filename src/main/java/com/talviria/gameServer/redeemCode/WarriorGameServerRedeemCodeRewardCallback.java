package com.talviria.gameServer.redeemCode;

/**
 * Result of WarriorGameServerRedeemCode.useRedeemCode: the award text, or an error code.
 */
public interface WarriorGameServerRedeemCodeRewardCallback {
    void onSuccess(String award);
    void onFailed(String code);
}
