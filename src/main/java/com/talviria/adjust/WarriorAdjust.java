/*
 * Wraps the Adjust SDK behind one shared instance for install attribution, event tracking and ad
 * revenue. initSDK must run first. It starts the SDK in the production environment and sets up two
 * asynchronous callbacks, one for attribution and one for the advertising id. The callbacks share
 * m_Adid, m_InstallData and m_IsAttributionChanged, so whichever finishes second sends the install
 * data to WarriorThinkingAnalytics. Event names are turned into Adjust tokens through a table that
 * parseEventParams fills and getAdjustEvent reads, and a lifecycle callback registered during init
 * forwards activity resume and pause to the SDK.
 */
package com.talviria.adjust;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.OnAttributionChangedListener;
import com.talviria.warriorAnalytics.WarriorThinkingAnalytics;

import java.util.HashMap;
import java.util.Map;

public class WarriorAdjust {

    private static final String TAG = "WarriorAdjust";

    /**
     * Set by the first initSDK call so later calls return at once; before it is set,
     * getAdjustEvent returns null and trackLoginEvent and trackAdRevenue do nothing.
     */
    private boolean m_IsInited = false;
    private static WarriorAdjust m_Inst;
    /**
     * Maps event names to Adjust tokens; it is null until parseEventParams runs and is replaced
     * whole on each call.
     */
    private Map<String,String> m_eventTokens;
    /**
     * Holds its initial empty value until the advertising-id callback fills it, and the
     * attribution callback checks it to tell whether that callback has run yet.
     */
    private String m_Adid = "";
    /**
     * Install data keyed media_source, campaign and af_ad; af_ad first takes the ad group and is
     * overwritten with the advertising id before being reported.
     */
    private Map<String, String> m_InstallData = new HashMap<>();
    /**
     * Records that attribution arrived before the advertising id, so the id callback knows it must
     * send the report.
     */
    private boolean m_IsAttributionChanged = false;

    /**
     * Lazily creates the single instance on first call; every caller shares its state.
     */
    public static WarriorAdjust getInstance(){
        if (m_Inst == null){
            m_Inst = new WarriorAdjust();
        }
        return m_Inst;
    }

    public void initSDK(Application application, String token,String fbAppId){
        if (m_IsInited){
            return;
        }
        // Marked before setup begins, so a second call returns at once even if this one has not
        // finished.
        m_IsInited = true;
        AdjustConfig config = new AdjustConfig(application,token,"production");
        if (fbAppId!= null && !"".equals(fbAppId)){
            config.setFbAppId(fbAppId);
            Log.e(TAG,"set fb app id : " + fbAppId);
        }
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                Log.d(TAG,"Attribution callback called!");
                Log.d(TAG,"Attribution: " + attribution.toString());
                m_InstallData.put("media_source",attribution.network);
                m_InstallData.put("campaign",attribution.campaign);
                m_InstallData.put("af_ad",attribution.adgroup);

                // While the advertising id is still unread, this only flags the arrival and leaves
                // reporting to onAdidRead; once the id is known the data is complete and is
                // reported here.
                if (m_Adid == ""){
                    m_IsAttributionChanged = true;
                }else{
                    m_InstallData.put("af_ad",m_Adid);
                    //attribution参数获取完毕，上报给thinking analytics
                    WarriorThinkingAnalytics.getInstance().setNewUserConversionData(m_InstallData);
                }

            }
        });
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.initSdk(config);
        // Reads the advertising id asynchronously; if attribution already arrived, this fills
        // af_ad and reports, so the data is sent after both callbacks have run, in either order.
        Adjust.getAdid(new OnAdidReadListener() {
            @Override
            public void onAdidRead(String adid) {
                m_Adid = adid;
                if (m_IsAttributionChanged){
                    m_InstallData.put("af_ad",m_Adid);
                    WarriorThinkingAnalytics.getInstance().setNewUserConversionData(m_InstallData);
                }
            }
        });
        // Only resume and pause reach the SDK; see AdjustLifecycleCallbacks.
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * Maps comma-separated tokens to event names by position: index 0 is purchase, 1 is
     * first_purchase, and so on up to 10, internal_purchase_full_price. For example "t1,t2,t3"
     * fills only purchase, first_purchase and Initial_ltv, so getAdjustEvent returns null for gem
     * or login. Any fields past the eleventh are ignored.
     */
    public void parseEventParams(String params){
        m_eventTokens = new HashMap<>();
        String[] paras = params.split(",");
        if (paras.length > 0){
            m_eventTokens.put("purchase",paras[0]);
        }
        if (paras.length > 1){
            m_eventTokens.put("first_purchase",paras[1]);
        }
        if (paras.length > 2){
            m_eventTokens.put("Initial_ltv",paras[2]);
        }
        if (paras.length > 3){
            m_eventTokens.put("firstltv",paras[3]);
        }
        if (paras.length > 4){
            m_eventTokens.put("secondeltv",paras[4]);
        }
        if (paras.length > 5){
            m_eventTokens.put("thirdltv",paras[5]);
        }
        if (paras.length > 6){
            m_eventTokens.put("gem",paras[6]);
        }
        if (paras.length > 7){
            m_eventTokens.put("ad_free",paras[7]);
        }
        if (paras.length > 8){
            m_eventTokens.put("pack",paras[8]);
        }
        if (paras.length > 9){
            m_eventTokens.put("login",paras[9]);
        }
        if (paras.length > 10){
            m_eventTokens.put("internal_purchase_full_price",paras[10]);
        }

    }

    /**
     * Builds a fresh event for the token mapped to eventName, or returns null when not initialised
     * or when the name has no token; it expects parseEventParams to have filled the table.
     */
    public AdjustEvent getAdjustEvent(String eventName){
        if (!m_IsInited){
            return null;
        }
        if (m_eventTokens.containsKey(eventName)){
            return new AdjustEvent(m_eventTokens.get(eventName));
        }
        return null;
    }

    public void trackLoginEvent(){
        if (!m_IsInited){
            Log.e(TAG,"未初始化adjust,无法上报login事件");
            return;
        }
        // With no login token mapped, nothing is sent.
        AdjustEvent event = this.getAdjustEvent("login");
        if (event != null){
            Adjust.trackEvent(event);
        }
    }

    /**
     * Reports one impression from the AppLovin MAX source, with ecpm as the revenue amount in US
     * dollars and the network and ad unit attached.
     */
    public void trackAdRevenue(double ecpm,String networkName,String adUnit){
        if (!m_IsInited){
            return;
        }
        AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
        adRevenue.setAdImpressionsCount(1);
        adRevenue.setAdRevenueNetwork(networkName);
        adRevenue.setRevenue(ecpm, "USD"); // revenue and currency
        adRevenue.setAdRevenueUnit(adUnit); // ad impression identifier
        Adjust.trackAdRevenue(adRevenue);
    }

    /**
     * Uses eventName itself as the Adjust event token, skipping the token table and the init
     * check.
     */
    public void trackCustomEvent(String eventName){
        AdjustEvent event = new AdjustEvent(eventName);
        Adjust.trackEvent(event);
    }

    /**
     * Same as the overload above, but also attaches revenue in US dollars.
     */
    public void trackCustomEvent(String eventName,double revenue){
        AdjustEvent event = new AdjustEvent(eventName);
        event.setRevenue(revenue,"USD"); // revenue and currency
        Adjust.trackEvent(event);
    }

    /**
     * Empty until the SDK returns the id.
     */
    public String getAdid(){
        return m_Adid;
    }

    /**
     * Forwards only resume and pause to the SDK; the other lifecycle events are ignored.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        public void onActivityStarted(Activity activity) {

        }

        public void onActivityStopped(Activity activity) {

        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        public void onActivityDestroyed(Activity activity) {

        }
    }
}
