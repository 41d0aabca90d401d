/*
 * Shared entry point for locally stored rewarded ads. initSDK binds the launching activity and
 * loads the ad configuration. showAd then picks a random ad and opens WarriorMediaActivity, which
 * reports back through the callback methods here, and each forwards to the AdListener. The
 * listener can be set only after initSDK, and the callbacks expect it to be set.
 */
package com.talviria.advertisement;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.safedk.android.utils.Logger;

public class WarriorRewardedAd {

    public interface AdListener{
        //ad 收益回调
        void onAdImpressionRevenue(double ecpm, String adUnitId);
        //ad 失败回调
        void onAdFailed(String errorMsg);
        //ad 关闭回调
        void onAdClose();
        //ad 奖励回调
        void onAdReward(boolean complete);
    }

    private static final String TAG = "WarriorRewardedAd";
    private static WarriorRewardedAd m_Inst;
    private boolean m_IsInited = false;

    private AdListener m_AdListener;

    /**
     * Activity used as the context that launches the ad screen.
     */
    private Activity m_BindActivity;

    public static WarriorRewardedAd getInstance(){
        if (m_Inst == null){
            m_Inst = new WarriorRewardedAd();
        }
        return m_Inst;
    }

    public void initSDK(Activity act){
        this.m_BindActivity = act;
        //加载本地的广告配置
        WarriorRewardedAdData.getInstance().loadLocalConfig();
        m_IsInited = true;
    }

    /**
     * Ignored with a log before initSDK, so init must come first.
     */
    public void setAdListener(AdListener listener){
        if (!m_IsInited){
            Log.e(TAG,"未初始化,无法设置监听");
            return;
        }
        this.m_AdListener = listener;
    }

    /**
     * Reports ready whenever initialised; no loading state is kept.
     */
    public boolean isReady(){
        if (!m_IsInited){
            Log.e(TAG,"未初始化,无法获取广告准备状态");
            return false;
        }
        return true;
    }

    public void showAd(){
        if (!m_IsInited){
            Log.e(TAG,"未初始化,无法展示广告");
            return;
        }
        // The ad is picked before launch so WarriorMediaActivity reads it as the current ad in
        // onCreate.
        WarriorRewardedAdData.getInstance().randomAd();
        Intent intent = new Intent(m_BindActivity,WarriorMediaActivity.class);
        safeStartActivity(m_BindActivity, intent);
    }

    /**
     * Reports the current ad's price as the ecpm and its name as the ad unit id.
     */
    public void adImpressionRevenueCallback(){
        WarriorRewardedAdData.RewardedAdInfo adInfo = WarriorRewardedAdData.getInstance().getCurrentAdInfo();
        m_AdListener.onAdImpressionRevenue(adInfo.price,adInfo.name);
    }

    public void adFailedCallback(String errorMsg){
        m_AdListener.onAdFailed(errorMsg);
    }

    public void adCloseCallback(){
        m_AdListener.onAdClose();
    }

    /**
     * Always reports a completed view.
     */
    public void adRewardCallback(){
        m_AdListener.onAdReward(true);
    }

    // logs the call through SafeDK and skips a null intent
    public static void safeStartActivity(Activity activity, Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null){
            return;
        }
        activity.startActivity(intent);
    }

}
