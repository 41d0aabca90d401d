// Stand-in for the AppLovin MAX SDK (not served): what interstitial and rewarded ads share.
// loadAd posts onAdLoaded; showAd posts displayed, (rewards), revenue, hidden, each on the main looper.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class MaxFullscreenAd {
    /** Test switch: every load fails with onAdLoadFailed. */
    public static volatile boolean failLoading = false;
    /** Test switch: the user closes a rewarded ad before the reward. */
    public static volatile boolean closeBeforeReward = false;
    /** Every ad shown, in order. */
    public static final List<MaxAd> shownAds = Collections.synchronizedList(new ArrayList<MaxAd>());

    private static int s_Count = 0;

    protected final String adUnitId;
    protected MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;

    MaxFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void loadAd() {
        if (failLoading) {
            post(() -> listener.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill")));
            return;
        }
        int n = ++s_Count;
        MaxAd ad = new MaxAd(adUnitId, "AppLovin", 0.0125, "creative-" + n, "StandInDsp", "dsp-" + n);
        post(() -> {
            loadedAd = ad;
            listener.onAdLoaded(ad);
        });
    }

    public void showAd() {
        final MaxAd ad = loadedAd;
        if (ad == null) {
            post(() -> listener.onAdDisplayFailed(new MaxAd(adUnitId, "", 0, "", "", ""), new MaxError(-24, "Ad not ready")));
            return;
        }
        loadedAd = null;
        shownAds.add(ad);
        post(() -> listener.onAdDisplayed(ad));
        postRewards(ad);
        post(() -> {
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        });
        post(() -> listener.onAdHidden(ad));
    }

    /** The rewarded ad's callbacks between displayed and revenue. */
    void postRewards(MaxAd ad) {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
