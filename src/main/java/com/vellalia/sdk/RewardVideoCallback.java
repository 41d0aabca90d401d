/*
 * Events of one rewarded video shown through QdSdk.showRewardVideo, from loading and start to
 * completion, error, click or not ready.
 */
package com.vellalia.sdk;

public interface RewardVideoCallback {
    void videoLoad();
    void videoStart(String previousStatus, String message, String currentStatus);
    void videoComplete(String rewardItem);
    void videoError(String error);
    void videoClick(String reward, String message);
    void videoNotReady(String rewardItem);
}
