/*
 * Wraps one AppLovin MAX interstitial ad unit so callers only ask to show an ad and get told when
 * it failed or closed. getInstance builds the ad, registers this object as its listener along with
 * a revenue listener, and starts the first load. Each request, display, close and load or display
 * failure is reported as a numbered state of the ad_interstitial_view event. A close or a display
 * failure starts loading the next ad. m_IsLoadingAd stops loads from overlapping, and
 * m_RetryLoadCount caps consecutive failed loads.
 */
package com.talviria.mediationad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.talviria.firebaseAnalytics.WarriorFirebaseAnalytics;
import com.talviria.ltv.WarriorLtvAndEcpm;
import com.talviria.warriorAnalytics.WarriorAnalytics;

import java.util.HashMap;
import java.util.Map;

// ApplovinMax 插屏广告
public class WarriorTPInterstitialAd implements MaxAdListener {

    /**
     * Called back from the MAX listener methods below, and must be non-null because both methods
     * call it without a check.
     */
    public interface InterstitialAdListener
    {
        void onAdDisplayFailed( final String error );

        void onAdHidden();
    }

    private static final String TAG = "WarriorTPRewardedAd";

    // 最大重试加载的次数
    private static final int RETRY_LOAD_MAX_COUNT = 5;

    /**
     * Used to build the ad and, in the revenue callback, to read the AppLovin SDK country code.
     */
    private Activity m_BindAct;

    private MaxInterstitialAd m_InterstitialAd;

    private InterstitialAdListener m_InterstitialAdListener;

    // 是否正在加载广告
    private boolean m_IsLoadingAd = false;

    // 加载广告重试次数
    private int m_RetryLoadCount = 0;

    // 当前观看广告的广告位
    private String m_CurrentAdPos = "0";

    // ad 权益估算
    private Double  m_AdRevenue = 0.0;

    private String m_AdNetworkName = "";

    /**
     * Each call creates a new wrapper and a new MaxInterstitialAd for adUnitId. The listeners are
     * set before loadAd so that the first load's callbacks reach this instance, and the method
     * returns while the load is still running.
     */
    public static WarriorTPInterstitialAd getInstance( Activity act ,String adUnitId , InterstitialAdListener listener )
    {
        final WarriorTPInterstitialAd instance = new WarriorTPInterstitialAd();
        instance.m_BindAct = act;
        instance.m_InterstitialAd = new MaxInterstitialAd( adUnitId , (Context) act );
        instance.m_InterstitialAdListener = listener;
        instance.m_InterstitialAd.setListener( instance );

        // Runs for each paid impression: the USD revenue and the country code go to
        // WarriorLtvAndEcpm, the double result is kept for the close event, and the string result
        // goes to Firebase.
        instance.m_InterstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid( MaxAd maxAd ) {
                double revenue = maxAd.getRevenue(); // In USD

                instance.m_AdNetworkName = maxAd.getNetworkName();

                String country = AppLovinSdk.getInstance( instance.m_BindAct ).getConfiguration().getCountryCode();
                instance.m_AdRevenue = WarriorLtvAndEcpm.getInstance().getEcpmToDouble( revenue, country );
                String adRevenue = WarriorLtvAndEcpm.getInstance().getEcpm( revenue, country );
                // ==================== BI事件 ====================
                instance.event2Firebase( adRevenue );
            }
        });


        // Because the load is asynchronous, a showAd call right after getInstance can find the ad
        // not ready.
        instance.loadAd();

        return instance;
    }

    // 观看广告
    public boolean showAd( String adPos )
    {
        // State 1 is sent on every call, before readiness is known.
        event2WarriorAnalytics( adPos , 1 , "0" );
        if( m_InterstitialAd.isReady() ) {
            // The position is stored only when an ad is actually shown, so the display and close
            // events carry the shown ad's position.
            this.m_CurrentAdPos = adPos;
            this.m_InterstitialAd.showAd();
            return true;
        }else{
            event2WarriorAnalytics( adPos , 4 , "0" );
            loadAd();
        }
        return false;
    }

    // 加载广告
    private void loadAd()
    {
        // The flag is cleared only in onAdLoaded and onAdLoadFailed, so loads started from showAd,
        // onAdHidden or onAdDisplayFailed during a running load are dropped.
        if( m_IsLoadingAd )
        {
            return ;
        }
        m_IsLoadingAd = true;
        m_InterstitialAd.loadAd();
    }

    /*
     * ad_interstitial_view		 插页广告事件		请求展示〔1〕，展示成功〔2〕，广告关闭〔3〕，
     *                          广告未就绪〔4〕，加载失败〔5〕，加载超过次数〔6〕，展示失败〔7〕
     * */
    // ==================== BI 开始 ====================
    // 上报事件到 warrior_analytics
    private void event2WarriorAnalytics( String adPos , int state , String revenue ) {
        Map<String,Object> param = new HashMap<>();
        param.put( "ad_pos" , adPos );
        param.put( "state" , state );
        param.put( "revenue" , revenue ); // 预计权益

        WarriorAnalytics.getInstance().event( "ad_interstitial_view" , param );
    }

    // 上报事件到 firebase
    private void event2Firebase( String adRevenue )
    {
        Bundle bundle = new Bundle();
        bundle.putString( "value" , adRevenue);
        bundle.putString( "currency" , "USD" );
        WarriorFirebaseAnalytics.getInstance().event( "Ad_Impression_Revenue" , bundle );
    }
    // ==================== BI 结束 ====================

    // ==================== 广告接口 开始 ====================
    //广告加载完成
    @Override
    public void onAdLoaded( final MaxAd maxAd )
    {
        // A successful load restores the full retry budget.
        m_IsLoadingAd = false;
        m_RetryLoadCount = 0;
    }

    //广告加载失败
    @Override
    public void onAdLoadFailed( final String adUnitId , final MaxError maxError )
    {

        // Load events use position "0" because no show request is tied to them.
        event2WarriorAnalytics( "0" , 5 , "0" );
        m_IsLoadingAd = false;
        // Retries start immediately, with no delay. For example, with a cap of 5, failures 1 to 5
        // raise the count to 5 and retry each time. The sixth consecutive failure finds 5, resets
        // the count to 0, reports state 6 and stops. The next loadAd call then has five retries
        // again.
        if( m_RetryLoadCount < RETRY_LOAD_MAX_COUNT )
        {
            m_RetryLoadCount++;
            loadAd();
        }else{
            m_RetryLoadCount = 0; // 这里要修改回去设置成0.
            event2WarriorAnalytics( "0" , 6 , "0" );
        }
    }

    //广告展示失败
    @Override
    public void onAdDisplayFailed( final MaxAd maxAd , final MaxError maxError )
    {
        Log.e( TAG , "广告展示失败：" + maxError.getMessage() );

        m_InterstitialAdListener.onAdDisplayFailed( maxError.getMessage() );

        event2WarriorAnalytics( "0" , 7 , "0" );

        loadAd();
    }

    //广告展示
    @Override
    public void onAdDisplayed( final MaxAd maxAd )
    {
        event2WarriorAnalytics( m_CurrentAdPos , 2 , "0" );
    }
    //广告关闭
    @Override
    public void onAdHidden( final MaxAd maxAd )
    {
        // Sends whatever the last revenue callback stored, and the value is not cleared between
        // impressions.
        String adRevenue = m_AdRevenue.toString();
        event2WarriorAnalytics( m_CurrentAdPos , 3 , adRevenue );

        // The caller is told before the next load starts.
        m_InterstitialAdListener.onAdHidden();

        // 关闭后重新加载广告
        loadAd();
    }

    //点击广告
    @Override
    public void onAdClicked( final MaxAd maxAd ) { }
    // ==================== 广告接口 结束 ====================
}
