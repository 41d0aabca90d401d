/*
 * Singleton facade whose methods forward to WarriorNewSDKUtil, WarriorAdjust, Adjust, FbUtil,
 * FirebaseUtil or WarriorGoogleUMP, while the Reyun register, AppsFlyer and UMeng entry points
 * only log. init(Activity) stores the activity that FaceBookLogin, storeReview and
 * sendFeedbackMail later pass on, so it must run before them. The lifecycle methods ignore their
 * activity argument and just signal WarriorNewSDKUtil.
 */
package com.vellalia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.talviria.adjust.WarriorAdjust;
import com.talviria.googleUMP.WarriorGoogleUMP;
import com.talviria.mediationad.WarriorTPInterstitialAd;
import com.vellalia.sdk.fb.FbUtil;
import com.vellalia.sdk.firebase.FirebaseUtil;
import com.vellalia.sdk.warrior.WarriorNewSDKUtil;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The app's SDK facade: the Unity bridge (SDKUtil) and the app classes call it, and it hands each
 * call on to the Warrior SDK (WarriorNewSDKUtil) or to the other SDK helpers.
 */
public class QdSdk {
    /**
     * One log tag for every message of this facade, so its lines can be filtered together.
     */
    private static final String TAG = "system.out";
    private static QdSdk mInstance;

    private Application mApplication;
    /**
     * Set by init(Activity) and null before it; the activity-based calls pass it on as is.
     */
    private Activity mActivity;
    private UnityCallback mUnityCallback;

    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized QdSdk getInstance() {
        if (mInstance == null) {
            mInstance = new QdSdk();
        }
        return mInstance;
    }

    public void init(Application application) {
        mApplication = application;
    }

    public void trackANRException() {
        WarriorNewSDKUtil.trackANRException();
    }

    /**
     * The activity is stored before any SDK starts, so the later activity-based calls have it. The
     * consent request's completion is only logged.
     */
    public void init(Activity activity) {
        mActivity = activity;
        WarriorNewSDKUtil.initSDK(activity);
        FbUtil.initSDK(activity);
        FirebaseUtil.initSDK(activity);
        WarriorGoogleUMP.getInstance().requestConsent(activity, "", new WarriorGoogleUMP.RequestConsentListener() {
            @Override
            public void onResult() {
                Log.i(TAG, "------->>>>>>>>consent finished");
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WarriorNewSDKUtil.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The activity argument is not passed on; WarriorNewSDKUtil is only told that a resume
     * happened.
     */
    public void onResume(Activity activity) {
        WarriorNewSDKUtil.onResume();
    }

    public void onPause(Activity activity) {
        WarriorNewSDKUtil.onPause();
    }

    public void onDestroy(Activity activity) {
        WarriorNewSDKUtil.onDestroy();
    }

    /**
     * The build has no Reyun SDK: the call is logged only.
     */
    public void ReyunTrackingioRegister() {
        Log.i(TAG, "------->>>>>>>>ReyunTrackingioRegister: no Reyun SDK");
    }

    /**
     * Login tracking goes to Adjust: WarriorAdjust sends its login event.
     */
    public void ReyunTrackingioLogin() {
        WarriorAdjust.getInstance().trackLoginEvent();
    }

    /**
     * The Adjust event of that name, with the params as its callback parameters. A name with no
     * Adjust token is not sent.
     */
    public void Track(String eventName, JSONObject params) {
        AdjustEvent event = WarriorAdjust.getInstance().getAdjustEvent(eventName);
        if (event == null) {
            Log.e(TAG, "------->>>>>>>>Track: no adjust token for " + eventName);
            return;
        }
        // Each param becomes a string callback parameter through optString, e.g. {"level":5} adds
        // level="5" and a nested object adds its JSON text; a null params throws at keys().
        for (Iterator<String> it = params.keys(); it.hasNext(); ) {
            String key = it.next();
            event.addCallbackParameter(key, params.optString(key));
        }
        Adjust.trackEvent(event);
    }

    /**
     * The build has no AppsFlyer SDK: the call is logged only.
     */
    public void afLogEvent(String eventName) {
        Log.i(TAG, "------->>>>>>>>afLogEvent: no AppsFlyer SDK, event " + eventName);
    }

    public void warriorEvent(String eventName, JSONObject eventInfo) {
        WarriorNewSDKUtil.warriorEvent(eventName, eventInfo);
    }

    /**
     * The build has no UMeng SDK: the call is logged only.
     */
    public void umEvent(String eventName, JSONObject eventInfo) {
        Log.i(TAG, "------->>>>>>>>umEvent: no UMeng SDK, event " + eventName);
    }

    public void uploadData(String data, String uid) {
        WarriorNewSDKUtil.uploadData(data, uid);
    }

    public void requestData(String uid) {
        WarriorNewSDKUtil.requestData(uid);
    }

    public void deleteData(String uid) {
        WarriorNewSDKUtil.deleteData(uid);
    }

    public void useRedeemCode(String code, String uid) {
        WarriorNewSDKUtil.useRedeemCode(code, uid);
    }

    /**
     * Same as queryOrder(0); the instance and static forms both reach checkUnconsumeOrderList.
     */
    public void checkUnconsumeOrderList() {
        WarriorNewSDKUtil.checkUnconsumeOrderList(0);
    }

    public void pullProductInfoList(JSONObject productIds, LeyoPullProductInfoCallback callback) {
        WarriorNewSDKUtil.pullProductInfoList(productIds, callback);
    }

    /**
     * price and originalPrice are boxed Doubles passed on unchanged, so a null reaches
     * WarriorNewSDKUtil as null.
     */
    public void purchase(String productId, Double price, Double originalPrice, String currency, String orderId, LeyoPayCallback callback) {
        WarriorNewSDKUtil.purchase(productId, price, originalPrice, currency, orderId, callback);
    }

    public String getCountryCode() {
        return WarriorNewSDKUtil.getCountryCode();
    }

    /**
     * Static, unlike most of the facade, so it works without getInstance; fromType is passed
     * through unchanged.
     */
    public static void queryOrder(int fromType) {
        WarriorNewSDKUtil.checkUnconsumeOrderList(fromType);
    }

    public static void replenishOrder(String serialId, String productId, String orderId, int fromType) {
        WarriorNewSDKUtil.replenishOrder(serialId, productId, orderId, fromType);
    }

    public void ResetShowRewardAd() {
        WarriorNewSDKUtil.ResetShowRewardAd();
    }

    public void showRewardVideo(String adTag, RewardVideoCallback callback) {
        WarriorNewSDKUtil.PlayRewardAd(adTag, callback);
    }

    /**
     * The first argument to PlayInterAd is fixed at "0" on every call.
     */
    public void showInterAd(WarriorTPInterstitialAd.InterstitialAdListener listener) {
        WarriorNewSDKUtil.PlayInterAd("0", listener);
    }

    /**
     * Uses the activity stored by init(Activity); before that call it passes null.
     */
    public void FaceBookLogin(FBLoginResultCallback callback) {
        FbUtil.fbLogin(mActivity, callback);
    }

    public void WarriorApiLogin(String loginType, LeyoLoginCallback callback) {
        WarriorNewSDKUtil.login(loginType, callback);
    }

    /**
     * Each call replaces the previously stored Unity callback.
     */
    public void SetUnitySendMessage(UnityCallback callback) {
        mUnityCallback = callback;
    }

    public void WarriorApiBind(String bindType, LeyoBindCallback callback) {
        WarriorNewSDKUtil.bind(bindType, callback);
    }

    public void WarriorApiGetNotice(String language, String version, LeyoGetNoticeCallback callback) {
        WarriorNewSDKUtil.WarriorRequestNotice(language, version, callback);
    }

    public void WarriorApiRequestActivityData(String userId, String appVersion, String language, LeyoRequestActivityDataCallback callback) {
        WarriorNewSDKUtil.WarriorApiRequestActivityData(userId, appVersion, language, callback);
    }

    /**
     * Needs init(Activity) first, as does sendFeedbackMail, since mActivity is passed on.
     */
    public void storeReview() {
        WarriorNewSDKUtil.storeReview(mActivity);
    }

    public void sendFeedbackMail(String userId) {
        WarriorNewSDKUtil.sendFeedbackMail(userId, mActivity);
    }

    /**
     * The JSON text comes first and type second, both here and in the call to WarriorNewSDKUtil.
     */
    public void setUserProperties(String jsonProperties, String type) {
        WarriorNewSDKUtil.setUserProperties(jsonProperties, type);
    }

    public void requestGiftPackData(String userId, String version, String language) {
        WarriorNewSDKUtil.WarriorRequestGiftPackList(userId, version, language);
    }

    public void setCommonProperties(String jsonProperties) {
        WarriorNewSDKUtil.setCommonProperties(jsonProperties);
    }

    public void getNotificationState() {
        WarriorNewSDKUtil.getNotificationState();
    }

    public boolean isBindGoogle() {
        return WarriorNewSDKUtil.isBindGoogle();
    }

    public boolean isBindFacebook() {
        return WarriorNewSDKUtil.isBindFacebook();
    }

    public void startVibrate() {
        WarriorNewSDKUtil.vibrate();
    }

    public String getCountryCodeAnalysis() {
        return WarriorNewSDKUtil.getCountryCodeAnalysis();
    }
}
