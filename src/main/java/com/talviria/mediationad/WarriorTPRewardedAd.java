/*
 * Wraps an AppLovin MAX rewarded ad unit with a load, retry and show cycle, and tracks whether the
 * viewer earned the reward. onUserRewarded sets m_IsReward, and onAdHidden uses it to choose
 * between the rewarded path and a state 8 report before passing the result to the caller. The
 * rewarded path sends ad_view state 3, user properties, LTV milestone events and a pooled Firebase
 * revenue total. The revenue callback keeps per-impression revenue and forwards it to Firebase and
 * Adjust. Public static fields keep the last displayed ad, the last loaded creative id and the
 * click, start and close times.
 */
package com.talviria.mediationad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.talviria.adjust.WarriorAdjust;
import com.talviria.common.WarriorGameInfo;
import com.talviria.common.WarriorUtil;
import com.talviria.core.WarriorGame;
import com.talviria.firebaseAnalytics.WarriorFirebaseAnalytics;
import com.talviria.ltv.WarriorLtvAndEcpm;
import com.talviria.warriorAnalytics.WarriorAnalytics;
import com.talviria.warriorAnalytics.WarriorThinkingAnalytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// ApplovinMax 激励视频广告

public class WarriorTPRewardedAd implements MaxRewardedAdListener {

    /**
     * onAdHidden receives true only when onUserRewarded fired during that show.
     */
    public interface RewardedAdListener
    {
        void onAdDisplayFailed( final String error);

        void onAdHidden( final boolean isReward);
    }

    private static final String TAG = "WarriorTPRewardedAd";

    // 最大重试加载的次数
    private static final int RETRY_LOAD_MAX_COUNT = 5;

    private Activity m_BindAct;

    private MaxRewardedAd m_RewardedAd;

    private RewardedAdListener m_RewardedAdListener;

    // 是否正在加载广告
    private boolean m_IsLoadingAd = false;

    // 加载广告重试次数
    private int m_RetryLoadCount = 0;

    // 当前观看广告的广告位
    private String m_CurrentAdPos = "0";

    // 当前观看广告的场景Id
    private String m_CurrentAdSceneId = "0";

    // ad 权益估算
    private Double  m_AdRevenue = 0.0;

    private String m_AdNetworkName = "";

    /**
     * Cleared at each showAd and after each close, so a reward from one show cannot carry into the
     * next.
     */
    private boolean m_IsReward = false;

    // The last ad loaded, shown and closed, and when; read by the ANR report.
    public static MaxAd m_current_maxAd = null;
    /**
     * Replaced on every load, so it can describe a loaded ad that has not been shown yet.
     */
    public static String m_current_creative_id = "";
    /**
     * Millisecond times from System.currentTimeMillis, 0 until the first click, display or close.
     */
    public static long m_start_click_ad_button_time = 0;
    public static long m_ad_start_played_time = 0;
    public static long m_ad_closed_time = 0;

    public static WarriorTPRewardedAd getInstance( Activity act , String adUnitId , RewardedAdListener listener )
    {
        final WarriorTPRewardedAd instance = new WarriorTPRewardedAd();
        instance.m_BindAct = act;
        instance.m_RewardedAd = MaxRewardedAd.getInstance( adUnitId , (Context) act );
        instance.m_RewardedAdListener = listener;
        instance.m_RewardedAd.setListener( instance );

        // Both Firebase and Adjust parse the string from getEcpm with Double.parseDouble, so a
        // non-numeric string would throw NumberFormatException inside this callback.
        instance.m_RewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid( MaxAd maxAd ) {
                double revenue = maxAd.getRevenue(); // In USD
                String country = AppLovinSdk.getInstance( instance.m_BindAct ).getConfiguration().getCountryCode();
                instance.m_AdNetworkName = maxAd.getNetworkName();
                instance.m_AdRevenue = WarriorLtvAndEcpm.getInstance().getEcpmToDouble( revenue, country );
                String adRevenue = WarriorLtvAndEcpm.getInstance().getEcpm( revenue, country );
                // ==================== BI事件 ====================
                instance.event2Firebase(  maxAd.getAdUnitId() , maxAd.getNetworkName(), adRevenue );
                instance.event2Adjust( adRevenue , country , maxAd.getAdUnitId(), maxAd.getNetworkName() );
            }
        });

        instance.loadAd();

        return instance;
    }

    // 观看广告
    public boolean showAd( String adPos , String sceneId  )
    {
        // The click time is recorded even when no ad is ready.
        this.m_IsReward = false;
        m_start_click_ad_button_time = System.currentTimeMillis();
        event2WarriorAnalytics( adPos , sceneId, 1 , 0.0 , ""  );

        if( m_RewardedAd.isReady() ) {
            this.m_CurrentAdPos     = adPos;
            this.m_CurrentAdSceneId = sceneId;
            this.m_RewardedAd.showAd();
            return true;
        }else{
            event2WarriorAnalytics( adPos , sceneId , 4 , 0.0 , ""  );
            loadAd();
        }
        return false;
    }

    // 加载广告
    public void loadAd()
    {
        // Public, unlike the interstitial version, but it has the same guard: a call made while a
        // load is running does nothing.
        if( m_IsLoadingAd )
        {
            return ;
        }
        m_IsLoadingAd = true;
        m_RewardedAd.loadAd();
    }

    // ==================== BI 开始 ====================
    // 上报事件到 warrior_analytics
    private void event2WarriorAnalytics( String adPos , String adSceneId ,  int state , double revenue , String adNetworkname  )
    {
        // States used in this class are 1 requested, 2 displayed, 3 closed with reward, 4 not
        // ready, 5 load failed, 6 retries used up, 7 display failed and 8 closed without reward.
        // When config warrior_thinking_ad_view_cut is "1", only state 3 is sent.
        if( WarriorGame.getInstance().getGameConfig( "warrior_thinking_ad_view_cut" ).equals( "1" ) )
        {
            // 仅在观看完成并获得奖励（state 3）时才进行上报
            if( state == 3 )
            {
                Map<String,Object> param = new HashMap<>();
                param.put( "ad_pos" , adPos );
                param.put( "state" , state );
                param.put( "revenue" , revenue ); // 预计权益
                param.put( "sceneId" , adSceneId );  // 场景Id
                param.put( "network_name" , adNetworkname ); // 广告网络名字

                WarriorAnalytics.getInstance().event( "ad_view" , param );
            }
        }else{
            Map<String,Object> param = new HashMap<>();
            param.put( "ad_pos" , adPos );
            param.put( "state" , state );
            param.put( "revenue" , revenue ); // 预计权益
            param.put( "sceneId" , adSceneId );  // 场景Id
            param.put( "network_name" , adNetworkname ); // 广告网络名字

            WarriorAnalytics.getInstance().event( "ad_view" , param );
        }
    }

    // 上报 TA UserProperty
    private void event2TAUserProperty()
    {
        try {

            // total_ad_time is sent with the "add" operation, adding 1 for each rewarded close.
            // first_ad_time is sent with "setOnce" as a GMT+8 date string.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put( "total_ad_time" , 1 );
            WarriorThinkingAnalytics.getInstance().setUserProperties( "add" , jsonObject );

            JSONObject  jsonObject1 = new JSONObject();
            jsonObject1.put( "first_ad_time" , WarriorUtil.GetDateFormat( System.currentTimeMillis() , "GMT+8:00" ) );
            WarriorThinkingAnalytics.getInstance().setUserProperties( "setOnce" , jsonObject1 );
        }catch (JSONException e)
        {
            Log.e( TAG , e.getMessage()  );
        }
    }

    //上报广告数据到 Adjust
    private void event2Adjust( String adRevenue , String country  , String adUnitId, String networkname)
    {
        // country is not used in this call.
        WarriorAdjust.getInstance().trackAdRevenue( Double.parseDouble( adRevenue ) , networkname , adUnitId );
    }

    // 上报事件到 firebase
    private void event2Firebase( String adUnitId, String adNetworkName , String adRevenue )
    {
        // The same bundle is sent under the ad_impression and Ad_Impression_Revenue names.
        double dRevenue = Double.parseDouble( adRevenue );

        Bundle bundle = new Bundle();
        bundle.putDouble( "value" , dRevenue );
        bundle.putString( "currency" , "USD" );
        bundle.putString( "ad_platform" , "Applovin" );
        bundle.putString( "ad_source" , adNetworkName );
        bundle.putString( "ad_format" , "REWARDED" );
        bundle.putString( "ad_unit_name" , adUnitId );

        WarriorFirebaseAnalytics.getInstance().event( "ad_impression" , bundle );

        WarriorFirebaseAnalytics.getInstance().event( "Ad_Impression_Revenue" , bundle );
    }

    // 上报总的firebase 事件
    private void event2FirebaseTotal()
    {
        // This impression's revenue is added to a stored pool and the pool is read back. The pool
        // is sent and cleared only once it reaches 0.01f, which is a float that widens to about
        // 0.0099999998. For example, adds of 0.004 give 0.004 and then 0.008, and both are kept.
        // The third add gives 0.012, which is sent.
        WarriorGameInfo.getInstance().addFirebaseTotalRevenue( m_AdRevenue );
        double totalValue = WarriorGameInfo.getInstance().getAdTotalFirebaseEventRevenue();
        if( totalValue >= 0.01f )
        {
            Bundle bundle = new Bundle();
            bundle.putDouble( "value" , totalValue );
            bundle.putString( "currency" , "USD" );
            WarriorFirebaseAnalytics.getInstance().event( "Total_Ads_Revenue" , bundle );

            WarriorGameInfo.getInstance().clearFirebaseTotalRevenue();

            if( WarriorGame.getInstance().getDebugMode() ){
                Log.e( TAG , "Total_Ads_Revenue 事件:" + bundle.toString()  );
            }
        }
    }

    // 处理LTV事件
    private void eventLtv()
    {
        // ltvTime is in seconds, because the millisecond clock is divided by 1000 before the
        // creation timestamp is subtracted. getLtvEvent turns time, total revenue and ad count
        // into a list of event names. Each name not already in the comma-separated record is
        // recorded and reported, so each milestone is reported only once.
        WarriorGameInfo.getInstance().addAdTotalRevenue( m_AdRevenue );
        WarriorGameInfo.getInstance().addAdTotalNum( 1 );

        int adTotalNum = WarriorGameInfo.getInstance().getAdTotalNum();
        double adRevenue = WarriorGameInfo.getInstance().getAdTotalRevenue();

        // 计算 激活时长
        long ltvTime = ( System.currentTimeMillis() / 1000 ) - WarriorGameInfo.getInstance().getCreateRoleTimeStamp();

        List<String> bigEvent = WarriorGame.getInstance().getLtvEvent( ltvTime  , adRevenue , adTotalNum );

        // An empty record splits into one empty string, which no event name matches, so every
        // returned name is new.
        String[] recordList = WarriorGameInfo.getInstance().getLtvEventRecord().split( "," );
        for( int i = 0  ; i < bigEvent.size() ; i++ )
        {
            boolean bCheckExist = false;

            for( int j = 0 ; j < recordList.length ; j++ )
            {
                if( bigEvent.get( i ).equals( recordList[j] ) )
                {
                    bCheckExist = true;
                    break;
                }
            }

            // 如果没有记录过，那么进行上报
            if( !bCheckExist )
            {
                // 插入记录
                WarriorGameInfo.getInstance().insertLtvEvent( bigEvent.get( i ) );

                // 需要上报的 ltv 大客户事件
                Bundle bundle = new Bundle();
                // The value is the cumulative ad revenue, not this impression's revenue.
                bundle.putDouble( "value" , adRevenue );
                bundle.putString( "currency" , "USD" );

                WarriorFirebaseAnalytics.getInstance().event( bigEvent.get( i ) , bundle );

                //上报大客户事件到 Adjust
                AdjustEvent adjustEvent =  WarriorAdjust.getInstance().getAdjustEvent( bigEvent.get( i ) );
                // Null means no Adjust event is set up for that name, so only Firebase receives
                // it.
                if( adjustEvent != null )
                {
                    adjustEvent.setRevenue( adRevenue  , "USD" );
                    Adjust.trackEvent( adjustEvent );
                }

            }
        }
    }

    // ==================== BI 结束 ====================

    // ==================== 广告接口 开始 ====================
    @Override
    public void onAdLoaded( final MaxAd maxAd )
    {
        m_IsLoadingAd = false;
        m_RetryLoadCount = 0;
        // Saved at load time for the static report fields.
        m_current_creative_id = maxAd.getCreativeId();
    }

    @Override
    public void onAdDisplayed( final MaxAd maxAd )
    {
        // The ad and its start time are saved for the static report fields before state 2 is sent.
        m_current_maxAd = maxAd;
        m_ad_start_played_time = System.currentTimeMillis();
        event2WarriorAnalytics( m_CurrentAdPos, m_CurrentAdSceneId, 2 , 0.0, "" );
    }

    @Override
    public void onAdHidden( final MaxAd maxAd )
    {
        m_ad_closed_time = System.currentTimeMillis();
        // onUserRewarded must arrive before this close, otherwise the show is reported as state 8
        // and the caller gets false.
        if( m_IsReward )
        {
            event2WarriorAnalytics(  m_CurrentAdPos, m_CurrentAdSceneId, 3 , m_AdRevenue , m_AdNetworkName );

            // 记录看广告事件
            event2TAUserProperty();

            // 处理LTV事件
            eventLtv();
            // ==================== 统计广告收益 ====================
            // 统计Firebase 广告BI 的总收益
            event2FirebaseTotal();
        }else{
            // Uses position and scene "0", not the shown ad's values.
            event2WarriorAnalytics( "0" , "0" , 8 , 0.0 , "" ); // 8 表示该事件是未看完就关闭的广告。
        }

        // The caller gets the result before the flag is reset and the next load begins.
        m_RewardedAdListener.onAdHidden( m_IsReward );
        m_IsReward = false;
        // 关闭后重新加载广告
        loadAd();
    }

    @Override
    public void onAdClicked( final MaxAd maxAd ) { }

    @Override
    public void onAdLoadFailed( final String adUnitId , final MaxError maxError )
    {
        Log.e( TAG , "广告加载失败：" + maxError.getMessage() );

        event2WarriorAnalytics( "0" , "0" , 5 , 0.0 , "" );
        m_IsLoadingAd = false;

        // Uses the same immediate retry cap and reset as the interstitial wrapper: the sixth
        // consecutive failure reports state 6 and sets the count back to 0.
        if( m_RetryLoadCount < RETRY_LOAD_MAX_COUNT )
        {
            m_RetryLoadCount++;
            loadAd();
        }else{
            m_RetryLoadCount = 0; // 这里要修改回去设置成0.
            event2WarriorAnalytics( "0" , "0" , 6, 0.0 , "" );
        }
    }

    @Override
    public void onAdDisplayFailed( final MaxAd maxAd , final MaxError maxError )
    {
        Log.e( TAG , "广告展示失败：" + maxError.getMessage() );
        // The caller hears of the failure before analytics and the reload.
        m_RewardedAdListener.onAdDisplayFailed( maxError.getMessage() );
        event2WarriorAnalytics( "0" , "0", 7 , 0.0 , "" );

        loadAd();
    }

    @Override
    public void onUserRewarded( final MaxAd maxAd , final MaxReward maxReward )
    {
        // The only place the reward flag is set to true.
        m_IsReward = true;
    } //广告回调-给予奖励

    // ==================== 下面暂时没用 ====================

    @Override
    public void onRewardedVideoStarted( final MaxAd maxAd ) { } //视频广告开始播放

    /**
     * Reward handling uses onUserRewarded, not playback completion.
     */
    @Override
    public void onRewardedVideoCompleted( final MaxAd maxAd )
    {
        // 视频完成播放
    }


    // ==================== 广告接口 结束 ====================
}
