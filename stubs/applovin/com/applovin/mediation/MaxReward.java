// Stand-in for the AppLovin MAX SDK (not served): the reward of a rewarded ad (the app reads nothing of it).
package com.applovin.mediation;

public class MaxReward {
}
