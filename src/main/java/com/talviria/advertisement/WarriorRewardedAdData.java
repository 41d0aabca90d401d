package com.talviria.advertisement;

import com.talviria.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The locally bundled video ads that WarriorRewardedAd shows through WarriorMediaActivity, and
 * the one picked for the next show.
 */
public class WarriorRewardedAdData {

    /**
     * rawId is the video's raw resource id, price the revenue reported for one view (USD, passed
     * on as ecpm) and name the ad unit id reported with it.
     */
    public static class RewardedAdInfo {
        public int rawId;
        public double price;
        public String name;

        public RewardedAdInfo(int rawId, double price, String name) {
            this.rawId = rawId;
            this.price = price;
            this.name = name;
        }
    }

    private static WarriorRewardedAdData m_Inst;

    private final List<RewardedAdInfo> m_AdList = new ArrayList<>();
    private final Random m_Random = new Random();
    private RewardedAdInfo m_CurrentAd = null;

    public static WarriorRewardedAdData getInstance() {
        if (m_Inst == null) {
            m_Inst = new WarriorRewardedAdData();
        }
        return m_Inst;
    }

    /**
     * The local config is one bundled video, res/raw/warrior_reward_ad_video. It is the game's
     * own ad, so a view earns nothing.
     */
    public void loadLocalConfig() {
        m_AdList.clear();
        m_AdList.add(new RewardedAdInfo(R.raw.warrior_reward_ad_video, 0.0, "warrior_local_reward_ad"));
    }

    /**
     * Picks one of the loaded ads at random as the current one; with none loaded the current ad
     * stays as it was.
     */
    public void randomAd() {
        if (m_AdList.isEmpty()) {
            return;
        }
        m_CurrentAd = m_AdList.get(m_Random.nextInt(m_AdList.size()));
    }

    /**
     * Null until randomAd has picked an ad.
     */
    public RewardedAdInfo getCurrentAdInfo() {
        return m_CurrentAd;
    }
}
