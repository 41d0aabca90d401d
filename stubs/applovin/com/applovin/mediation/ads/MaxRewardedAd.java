// Stand-in for the AppLovin MAX SDK (not served): a rewarded ad, one per unit id (see MaxFullscreenAd).
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxFullscreenAd {
    private static final Map<String, MaxRewardedAd> s_Instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * The context is ignored.
     */
    public static synchronized MaxRewardedAd getInstance(String adUnitId, Context context) {
        return s_Instances.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    void postRewards(MaxAd ad) {
        final MaxRewardedAdListener l = (MaxRewardedAdListener) listener;
        post(() -> l.onRewardedVideoStarted(ad));
        // The video starts, but no completion or reward is posted; showAd still posts revenue and
        // hidden afterwards.
        if (closeBeforeReward) {
            return;
        }
        post(() -> l.onRewardedVideoCompleted(ad));
        post(() -> l.onUserRewarded(ad, new MaxReward()));
    }
}
