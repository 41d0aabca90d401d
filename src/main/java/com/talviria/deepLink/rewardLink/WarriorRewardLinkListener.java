package com.talviria.deepLink.rewardLink;

/**
 * Results of WarriorRewardLink: requstReward gives onRequestRewarded, getReward gives
 * onGetRewared.
 */
public interface WarriorRewardLinkListener {
    void onRequestRewarded(int state, String data);
    void onGetRewared(int state);
}
