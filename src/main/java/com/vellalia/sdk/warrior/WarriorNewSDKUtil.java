/*
 * Connects a Unity game to native services: login and account binding, cloud saves, redeem codes,
 * notices, gift packs, in-game activities, Google Play purchases and order recovery, ads,
 * analytics and lifecycle forwarding. All state is static, and initSDK must run first because it
 * stores the Activity that nearly every other method reads and sets up the analytics, payment and
 * ad singletons. Results reach the game in one of two ways: through a callback interface the
 * caller passes in, or as a JSON string handed by reflection to the Unity object
 * "UGlobalGameObject" through its "OnAndroidMessage" method. The ad objects are created once, when
 * the ad SDK finishes initialising, and later play calls route their events through static
 * listener fields.
 */
package com.vellalia.sdk.warrior;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.vellalia.sdk.Contants;
import com.vellalia.sdk.LeyoApplovinMaxManager;
import com.vellalia.sdk.LeyoBindCallback;
import com.vellalia.sdk.LeyoGetNoticeCallback;
import com.vellalia.sdk.LeyoLoginCallback;
import com.vellalia.sdk.LeyoPayCallback;
import com.vellalia.sdk.LeyoPullProductInfoCallback;
import com.vellalia.sdk.LeyoRequestActivityDataCallback;
import com.vellalia.sdk.RewardVideoCallback;
import com.vellalia.sdk.SPUtil;
import com.vellalia.tt.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talviria.adjust.WarriorAdjust;
import com.talviria.common.WarriorGameInfo;
import com.talviria.common.WarriorUtil;
import com.talviria.core.WarriorGame;
import com.talviria.dataStruct.WarriorGiftStepData;
import com.talviria.dataStruct.WarriorItemData;
import com.talviria.dataStruct.WarriorLimitGiftStepData;
import com.talviria.feedback.WarriorFeedbackTools;
import com.android.billingclient.api.ProductDetails;
import com.talviria.gameServer.activity.WarriorActivityData;
import com.talviria.gameServer.activity.WarriorGameActivity;
import com.talviria.gameServer.activity.WarriorGameActivityCallback;
import com.talviria.gameServer.gameData.WarriorGameServerData;
import com.talviria.gameServer.gameData.WarriorGameServerDataDeleteCallback;
import com.talviria.gameServer.gameData.WarriorGameServerDataRequestCallback;
import com.talviria.gameServer.gameData.WarriorGameServerDataUploadCallback;
import com.talviria.gameServer.login.bridge.WarriorBindAccountResult;
import com.talviria.gameServer.login.bridge.WarriorLogin;
import com.talviria.gameServer.login.bridge.WarriorLoginUnifyResult;
import com.talviria.gameServer.login.thirdPartyLogin.WarriorBindAccountCallback;
import com.talviria.gameServer.login.thirdPartyLogin.WarriorLoginCallBack;
import com.talviria.gameServer.notice.WarriorGameNotice;
import com.talviria.gameServer.notice.WarriorGameNoticeCallback;
import com.talviria.gameServer.notice.WarriorNoticeData;
import com.talviria.gameServer.purchase.googlePay.WarriorGooglePay;
import com.talviria.gameServer.purchase.googlePay.WarriorGooglePayProductListCallback;
import com.talviria.gameServer.purchase.bridge.WarriorPayCostOrderCallback;
import com.talviria.gameServer.purchase.bridge.WarriorPayReplenishOrderCallback;
import com.talviria.gameServer.redeemCode.WarriorGameServerRedeemCode;
import com.talviria.gameServer.redeemCode.WarriorGameServerRedeemCodeRewardCallback;
import com.talviria.mediationad.WarriorTPInterstitialAd;
import com.talviria.mediationad.WarriorTPRewardedAd;
import com.talviria.purchase.bridge.WarriorPayBridge;
import com.talviria.purchase.bridge.WarriorPayBridgeCallback;
import com.talviria.refinedOperation.giftPack.WarriorGiftPackCallback;
import com.talviria.refinedOperation.giftPack.WarriorGiftPackData;
import com.talviria.refinedOperation.giftPack.WarriorOperationGiftPack;
import com.talviria.starEvaluation.WarriorStarEvaluation;
import com.talviria.warriorAnalytics.WarriorAnalytics;
import com.talviria.warriorAnalytics.WarriorThinkingAnalytics;
import com.talviria.warriorAnalytics.WarriorThinkingSetSuperPropertiesListener;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarriorNewSDKUtil {
    /**
     * Replaced on every PlayRewardAd call. The rewarded-ad listener built in initialApplovinMaxSDK
     * reads this field when an event fires, so events reach the callback passed to the most recent
     * play call.
     */
    private static RewardVideoCallback mRewardVideoCallback;// 广告回调

    /**
     * The analytics delegate registered in initSDK returns whatever object this field holds at the
     * time it is asked, so a later setCommonProperties call takes effect without registering
     * again.
     */
    private static JSONObject m_CommonProperties = new JSONObject();

    /**
     * Written by a successful login and read by loginByApi as the request's "code". Until login
     * succeeds it stays empty, so loginByApi sends an empty code.
     */
    private static String warriorSdkLoginUserId = "";

    private static String TAG = "system.out";

    /**
     * Set only by initSDK. Methods that use it before initSDK has run get a null Activity.
     */
    private static Activity mActivity;

    /**
     * 初始化SDK
     *
     * @param activity
     */
    public static void initSDK(final Activity activity) {
        // The Activity must be stored before anything else, because the create-role time lookup,
        // the service inits and the ad setup below all read mActivity.
        mActivity = activity;

        // Restores the create-role time saved under the "createRoleTime" preference, so game info
        // carries it from startup. A value that was never saved is passed through as whatever
        // SPUtil returns for a missing key.
        setCreateRoleTimeStamp(SPUtil.getLongSP(activity, "createRoleTime"));

        // The core game service is initialised and its debug mode set before analytics is
        // activated and before the attribution, payment and ad services start.
        WarriorGame.getInstance().init(mActivity, R.xml.warrior_sdk_params);
        WarriorGame.getInstance().setDebugMode(Contants.isDebug);
        WarriorAnalytics.getInstance().active();

        // adjust初始化
        WarriorAdjust.getInstance().initSDK((Application) mActivity.getApplicationContext(), Contants.WARRIOR_ADJUST_ATTRIBUTE_TOKEN, "");
        // 调用接口设定订阅环境
        WarriorPayBridge.getInstance().init(mActivity, Contants.isDebug);
        // The payment bridge and Google Play wrapper are both bound to the same Activity.
        // pullProductInfoList and purchase depend on these two inits.
        WarriorGooglePay.getInstance().init(mActivity);

        // start initial ApplovinMax SDK
        initialApplovinMaxSDK();

        // thinking data dynamic properties
        WarriorThinkingAnalytics.getInstance()
                .setDynamicSuperPropertiesDelegate(new WarriorThinkingSetSuperPropertiesListener() {
                    @Override
                    public JSONObject getGameInfo() {
                        Log.d(TAG, "start set common properties, properties: " + m_CommonProperties.toString());
                        // Called by the analytics SDK whenever it needs super properties, so it
                        // hands back the live field instead of a copy made at registration time.
                        return m_CommonProperties;
                    }
                });
    }

    /**
     * Created once inside the ad SDK's init callback. They stay null until that callback fires,
     * and PlayRewardAd and PlayInterAd report failure while they are null.
     */
    private static WarriorTPRewardedAd mRewardedAd;
    private static WarriorTPInterstitialAd mInterstitialAd;
    /**
     * Replaced on every PlayInterAd call. The interstitial wrapper's listener forwards display
     * failures and close events to whichever listener is stored here.
     */
    private static WarriorTPInterstitialAd.InterstitialAdListener mInterAdListener;
    /**
     * Starts the ad SDK and, once it reports initialisation, builds the rewarded and interstitial
     * ad objects with listeners that forward to the static callback fields. In debug builds it
     * also opens the ad SDK's debugger.
     */
    private static void initialApplovinMaxSDK(){
        Log.d(TAG, "----------start initial applovin max sdk---------");
        LeyoApplovinMaxManager.getInstance().initMaxSDK(mActivity, new LeyoApplovinMaxManager.LeyoApplovinMaxInitialListener() {
            @Override
            public void onInitialized() {
                // The null checks keep a second init callback from replacing ad objects that
                // already exist, along with their listeners.
                if(mRewardedAd == null){
                    String rewardId;
                    // The debug flag selects the test rewarded unit. The interstitial below uses
                    // the same unit id in both modes.
                    if(Contants.isDebug){
                        rewardId = Contants.APPLOVIN_TEST_REWARD_ID;
                    } else {
                        rewardId = Contants.APPLOVIN_REWARD_ID;
                    }
                    mRewardedAd = WarriorTPRewardedAd.getInstance(mActivity, rewardId, new WarriorTPRewardedAd.RewardedAdListener() {
                        @Override
                        public void onAdDisplayFailed(String err) {
                            if(mRewardVideoCallback != null){
                                mRewardVideoCallback.videoError(err);
                            }
                        }

                        @Override
                        public void onAdHidden(boolean bComplete) {
                            // A hidden ad with bComplete true reports videoComplete("0"), and an
                            // early close reports videoError("e"). A display failure instead
                            // passes the SDK's own error text through.
                            if(mRewardVideoCallback != null){
                                if(bComplete){
                                    mRewardVideoCallback.videoComplete("0");
                                } else {
                                    mRewardVideoCallback.videoError("e");
                                }
                            }
                        }
                    });
                }
                if(mInterstitialAd == null){
                    // The wrapper listener only forwards. If no PlayInterAd call has stored a
                    // listener yet, both events are dropped.
                    mInterstitialAd = WarriorTPInterstitialAd.getInstance(mActivity, Contants.APPLOVIN_INTER_ID, new WarriorTPInterstitialAd.InterstitialAdListener() {
                        @Override
                        public void onAdDisplayFailed(String error) {
                            if(mInterAdListener != null){
                                mInterAdListener.onAdDisplayFailed(error);
                            }
                        }

                        @Override
                        public void onAdHidden() {
                            if(mInterAdListener != null){
                                mInterAdListener.onAdHidden();
                            }
                        }
                    });
                }
                if(Contants.isDebug){
                    LeyoApplovinMaxManager.getInstance().showDebugger();
                }
            }
        });
    }

    /**
     * Forwards the timestamp unchanged to the shared game info. initSDK calls it with the value
     * saved in preferences.
     */
    public static void setCreateRoleTimeStamp(long createRoleTime) {
        WarriorGameInfo.getInstance().setCreateRoleTimeStamp(createRoleTime);
    }

    private static String getVersion() {
        String version = "";
        try {
            PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            version = pInfo.versionName + "." + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return version;
    }

    /**
     * 设置公共的属性
     *
     * @param jsonProperties
     */
    public static void setCommonProperties(String jsonProperties) {
        // If the string is not a valid JSON object the exception is only printed and the previous
        // properties stay in place.
        try {
            m_CommonProperties = new JSONObject(jsonProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跟踪事件
     *
     * @param name  事件名称
     * @param value eventValue
     */
    public static void warriorEvent(String name, JSONObject value) {

        // Copies every top-level key of the JSON object into a map, keeping nested objects and
        // arrays as JSON values. A null value gives an empty map, and the event is still sent.
        Map<String, Object> p_map = new HashMap<String, Object>();
        String tKey = "";
        if (value != null) {
            Iterator<String> iterator = value.keys();
            while (iterator.hasNext()) {
                tKey = iterator.next();
                p_map.put(tKey, value.opt(tKey));
            }
        }
        WarriorAnalytics.getInstance().event(name, p_map);
    }

    public static void installEvent(Activity activity, Map<String, Object> map) {

    }

    public static void loginEvent(Activity activity) {

    }

    public static void ltvEvent(String eventName, String value) {

    }

    /**
     * Only logs the map it receives.
     */
    public static void rewardEvent(Activity activity, Map<String, Object> map) {
        Log.i(TAG, "------->>>>>>>>rewardEvent...........map: " + map);
    }

    /**
     * Runs the third-party login dialog whose type is given by the integer in dialogType. A
     * non-numeric string makes parseInt throw before any request starts.
     */
    public static void login(String dialogType, LeyoLoginCallback leyoLoginCallback) {
        loginEvent(mActivity);
        WarriorLogin.getInstance().login(mActivity, Integer.parseInt(dialogType), new WarriorLoginCallBack<WarriorLoginUnifyResult>() {
            @Override
            public void onSuccess(WarriorLoginUnifyResult result) {
                // Stored statically so that a later loginByApi call can send it as the login code.
                warriorSdkLoginUserId = result.getServerUserId();
                String warriorSdkUUID = result.getServerUuid();

                Log.i(TAG, "------->>>>>>>>login onSuccess...........warriorSdkLoginUserId: " + warriorSdkLoginUserId);
                // The callback slots are token, user id, uuid and error. This path leaves the
                // token empty and the error empty to mark success.
                leyoLoginCallback.onLoginResult("", warriorSdkLoginUserId, warriorSdkUUID, "");
            }

            @Override
            public void onFailed(String msg) {
                // On failure only the fourth slot, the error message, is filled.
                Log.e(TAG, "------->>>>>>>>login onFailed........... " + msg);
                leyoLoginCallback.onLoginResult("", "", "", msg);
            }
        });
    }

    /**
     * Binds the current account to a third-party account of the given numeric type. As in login, a
     * non-numeric dialogType throws from parseInt.
     */
    public static void bind(String dialogType, final LeyoBindCallback leyoBindCallback) {

        int bindType = Integer.parseInt(dialogType);
        WarriorLogin.getInstance().bindThirdAccount(mActivity, bindType, new WarriorBindAccountCallback<WarriorBindAccountResult>() {
            @Override
            public void onSuccess(WarriorBindAccountResult result) {

                // 绑定成功后返回的结果数据
                String serverUserId = result.getServerUserId();
                Log.i(TAG, "------bind success!-----userId=" + serverUserId);

                String serverUuId = result.getServerUuId();
                Log.i(TAG, "------bind success!-----uuid=" + serverUuId);

                String gameData = result.getGameData();
                Log.i(TAG, "------bind success!-----gameData=" + gameData);

                String loginType = String.valueOf(result.getLoginType());
                Log.i(TAG, "------bind success!-----bindType=" + loginType);

                // On success the first four slots carry user id, uuid, saved game data and login
                // type, and the last two are empty.
                leyoBindCallback.OnBindResult(serverUserId, serverUuId, gameData, loginType, "", "");

            }

            @Override
            public void onFailed(int step, String code) {

                // 绑定失败后返回的失败结果
                Log.i(TAG, "-----bind failed!------step=" + step);
                Log.i(TAG, "-----bind failed!------code=" + code);

                // On failure the step number and code take the last two slots, and the first
                // four are empty.
                leyoBindCallback.OnBindResult("", "", "", "", String.valueOf(step), code);
            }
        });
    }

    /**
     * 登录接口，向游戏服务器请求token和userId
     *
     * @param leyoLoginCallback
     */
    public static void loginByApi(final LeyoLoginCallback leyoLoginCallback) {
        // Posts a JSON login request to the game server and reports token and userId through the
        // callback. Any failure, whether in building the request, in the HTTP call or in parsing
        // the reply, reports four empty strings, so callers tell failure from success only by the
        // empty token.
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            TextHttpResponseHandler handler = new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.i(TAG, "------->>>>>>>>loginByApi onSuccess........... ");
                    JSONObject jsonObject = null;
                    try {
                        // The reply must be a JSON object with both "token" and "userId". If
                        // either is missing, getString throws and the callback gets four empty
                        // strings.
                        jsonObject = new JSONObject(responseString);
                        String token = jsonObject.getString("token");
                        // The token and user id are saved to preferences before the callback runs,
                        // so code in the callback can read them back from storage.
                        SPUtil.setStringSP(mActivity, Contants.WARRIOR_LOGIN_TOKEN, token);
                        String userId = jsonObject.getString("userId");
                        SPUtil.setStringSP(mActivity, Contants.WARRIOR_LOGIN_USER_ID, userId);

                        leyoLoginCallback.onLoginResult(token, userId, "", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parsing failures give the same all-empty result as a network failure.
                        leyoLoginCallback.onLoginResult("", "", "", "");
                    }
                }

                @Override
                public void onFailure(int errorCode, Header[] headers, String responseString, Throwable throwable) {
                    // 响应失败
                    Log.e(TAG, "------->>>>>>>>loginByApi onFailure........... " + throwable.getMessage());

                    leyoLoginCallback.onLoginResult("", "", "", "");

                }
            };

            // These headers are set on the client before the post, so they go with this one
            // request only. The version header comes from getVersion and is "" if the package
            // lookup failed.
            client.addHeader("X-WRE-APP-ID", Contants.WARRIOR_X_WRE_APP_ID);
            client.addHeader("X-WRE-APP-NAME", Contants.WARRIOR_X_WRE_APP_NAME);
            client.addHeader("X-WRE-VERSION", getVersion());
            client.addHeader("X-WRE-CHANNEL", Contants.CHANNEL);
            client.addHeader("X-FORWARDED-FOR", "");

            JSONObject params = new JSONObject();
            // The login code is the server user id saved by a successful login call. Calling this
            // before login succeeds sends an empty code.
            params.put("code", warriorSdkLoginUserId);
            params.put("anonymousCode", "0");
            params.put("shareType", "1");
            params.put("shareFromOpenId", "0");
            params.put("shareFromUuid", "0");
            params.put("shareFromImage", "0");
            params.put("sceneId", "0");
            Log.i(TAG, "------->>>>>>>>loginByApi params........... " + params);

            // The body is the JSON params encoded as UTF-8 bytes. getBytes can throw a checked
            // exception, which the outer catch reports as an all-empty result.
            ByteArrayEntity bae = new ByteArrayEntity(params.toString().getBytes("UTF-8"));
            bae.setContentType(new BasicHeader("Content-Type", "application/json"));

            client.post(mActivity, Contants.WARRIOR_LOGIN_URL, bae, "application/json", handler);
        } catch (Exception e) {
            e.printStackTrace();
            leyoLoginCallback.onLoginResult("", "", "", "");
        }
    }

    /***
     * 存档上传
     */
    public static void uploadData(String str, final String uid) {
        // Uploads the save string and answers through UnitySendMessage with result "true" or
        // "false". uid is not sent to the server and is only echoed back so the game can match the
        // reply to its request.
        WarriorGameServerData.getInstance().uploadGameData(str, new WarriorGameServerDataUploadCallback() {

            @Override
            public void onSuccess() {
                // 存档上传成功回调
                Log.i(TAG, "------->>>>>>>>uploadData onSuccess........... ");
                UnitySendMessage("true", uid, "", "");
            }

            @Override
            public void onFailed(String error) {
                // 存档上传失败回调
                Log.e(TAG, "------->>>>>>>>uploadData onFailed........... " + error);
                UnitySendMessage("false", uid, "", error);
            }

        });

    }

    /***
     * 存档下載
     */

    public static void requestData(final String uid) {
        // Fetches the saved data and sends it to Unity in the "data" field with result "true". On
        // failure the data is empty and the error goes in "errorCode".
        WarriorGameServerData.getInstance().requestGameData(new WarriorGameServerDataRequestCallback() {

            @Override
            public void onSuccess(String data) {
                // 存档获取成功回调
                Log.i(TAG, "------->>>>>>>>requestData onSuccess........... " + data);
                // The save can be larger than one log line, so it is also written through the
                // chunking Log helper.
                WarriorNewSDKUtil.Log("------->>>>>>>>system.tou requestData onSuccess...........", data);
                UnitySendMessage("true", uid, data, "");
            }

            @Override
            public void onFailed(String error) {
                // 存档获取失败回调
                Log.e(TAG, "------->>>>>>>>requestData onFailed........... " + error);
                UnitySendMessage("false", uid, "", error);
            }
        });
    }

    /**
     * Writes a long string as several log lines, each at most 2001 minus the tag length
     * characters. The tag must be shorter than 2001 characters so that each chunk has a positive
     * length.
     */
    public static void Log(String tag, String str) {
        // Example: a 1-character tag gives chunks of 2000, so a 4500-character string logs as
        // 2000, 2000 and 500 characters.
        int max_str_length = 2001 - tag.length();
        // 超过单条日志长度时分段输出
        while (str.length() > max_str_length) {
            Log.i(tag, str.substring(0, max_str_length));
            str = str.substring(max_str_length);
        }
        // 剩余部分
        Log.i(tag, str);
    }

    /***
     * 存档删除
     */
    public static void deleteData(final String uid) {
        // Deletes the server save and reports to Unity the same way as uploadData, with uid echoed
        // and the error text in "errorCode" on failure.
        WarriorGameServerData.getInstance().deleteGameData(mActivity, new WarriorGameServerDataDeleteCallback() {

            @Override
            public void onSuccess() {
                // 存档删除成功回调
                Log.i(TAG, "------->>>>>>>>deleteData onSuccess........... ");
                UnitySendMessage("true", uid, "", "");
            }

            @Override
            public void onFailed(String error) {
                // 存档删除失败回调
                Log.e(TAG, "------->>>>>>>>deleteData onFailed........... " + error);
                UnitySendMessage("false", uid, "", error);

            }
        });
    }

    /**
     * Redeems the code on the server. On success the reward data string is passed to Unity in
     * "data", and on failure the error text goes in "errorCode".
     */
    public static void useRedeemCode(final String code, final String uid) {
        WarriorGameServerRedeemCode.getInstance().useRedeemCode(code, new WarriorGameServerRedeemCodeRewardCallback() {
            @Override
            public void onSuccess(String data) {
                Log.i(TAG, "------->>>>>>>>useRedeemCode onSuccess........... " + data);
                UnitySendMessage("true", uid, data, "");
            }

            @Override
            public void onFailed(String error) {
                Log.e(TAG, "------->>>>>>>>useRedeemCode onFailed........... " + error);
                UnitySendMessage("false", uid, "", error);
            }
        });
    }

    /**
     * Parses str as a JSON object, adds the uid to it and wraps it under "WarriorSDKAPI" before
     * sending it to Unity.
     */
    private static void dataUnitySendMessage(String str, String uid) {

        try {

            // An empty or null string sends nothing. A string that is not a JSON object throws,
            // and the exception is only logged.
            if (TextUtils.isEmpty(str)) {
                return;
            }

            JSONObject json = new JSONObject();
            JSONObject jo = new JSONObject(str);
            jo.put("uid", uid);
            json.put("WarriorSDKAPI", jo);

            Log.v(TAG, "------->>>>>>>>UnitySendMessage........... " + json);
            Class cls = Class.forName("com.unity3d.player.UnityPlayer");
            Method method = cls.getMethod("UnitySendMessage", String.class, String.class, String.class);
            method.invoke(cls, "UGlobalGameObject", "OnAndroidMessage", json.toString());

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "------->>>>>>>>WarriorNewSDKUtil UnitySendMessage........... " + e.getMessage());

        }
    }

    /**
     * Builds {"WarriorSDKAPI":{"result","uid","data","errorCode"}} and calls
     * UnityPlayer.UnitySendMessage by reflection, so this class needs no compile-time Unity
     * dependency. If the Unity class is not on the classpath, the exception is only logged and no
     * message is sent.
     */
    private static void UnitySendMessage(String result, String uid, String data, String errorCode) {

        try {
            JSONObject json = new JSONObject();
            JSONObject jo = new JSONObject();
            jo.put("result", result);
            jo.put("uid", uid);
            jo.put("data", data);
            jo.put("errorCode", errorCode);
            json.put("WarriorSDKAPI", jo);
            Log.v(TAG, "------->>>>>>>>UnitySendMessage........... " + json);
            Class cls = Class.forName("com.unity3d.player.UnityPlayer");
            Method method = cls.getMethod("UnitySendMessage", String.class, String.class, String.class);
            // UnitySendMessage is static, so the receiver passed to invoke is ignored.
            method.invoke(cls, "UGlobalGameObject", "OnAndroidMessage", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "------->>>>>>>>WarriorNewSDKUtil UnitySendMessage........... " + e.getMessage());
        }
    }

    /**
     * A null currency code returns the amount unchanged. Otherwise the symbol for the code, as
     * shown in the default locale, is prefixed with a space. For example "USD" and "1.99" in a US
     * locale give "$ 1.99".
     */
    private static String getFormatPrice(String iso, String Original) {
        if (iso == null) {
            return Original;
        }
        // Currency.getInstance throws IllegalArgumentException for a code it does not know, and
        // that exception leaves this method.
        Currency currency = Currency.getInstance(iso);
        String symbol = currency.getSymbol();
        return symbol + " " + Original;
    }

    /**
     * 请求应用公告
     * languageCode为语言缩写，vcode为版本号
     */

    public static void WarriorRequestNotice(final String languageCode, final String vcode, final LeyoGetNoticeCallback mGetNoticeCallback) {
        // Requests the app notice for a language and version, and hands the callback a JSON string
        // of the form {"WarriorNoticeData":{instanceID,title,content}} plus an error code.
        Log.i(TAG, "------->>>>>>>>Game RequestNoice begin 11111...........language: " + languageCode + "appversiov:" + vcode);

        WarriorGameNotice.getInstance().requestNoticeData(languageCode, vcode, new WarriorGameNoticeCallback() {

            // Only an initial value. Both callback paths overwrite it with freshly built JSON
            // before passing it on.
            String noticestr = "{WarriorNoticeData:{instanceID='', title='', content=''}";

            @Override
            public void onSuccess(List<WarriorNoticeData> list) {
                Log.i(TAG, "------->>>>>>>>Warrior SDK RequestNoice callback success begin 222222...........list.toString(): " + list.toString());
                Log.e(TAG, list.toString());
                try {
                    JSONObject json = new JSONObject();
                    JSONObject jo = new JSONObject();
                    String errorCode = "";
                    // An empty list still calls the callback, with empty fields and the error code
                    // "NoNotice". Callers can therefore tell "no notice" from a server failure by
                    // that code.
                    if (list.size() == 0) {
//            	应用公告无数据时，回传空字符串，errorCode为"NoNotice"
                        jo.put("instanceID", "");
                        jo.put("title", "");
                        jo.put("content", "");
                        errorCode = "NoNotice";
                    } else {

                        // Only the first notice in the list is passed on, and any others are
                        // ignored.
                        WarriorNoticeData data = list.get(0);
//                    应用公告取第一条数据即可
                        jo.put("instanceID", data.instanceID);
                        jo.put("title", data.title);
                        jo.put("content", data.content);
                    }
                    json.put("WarriorNoticeData", jo);
                    noticestr = json.toString();
                    // If building the JSON throws, the empty catch drops the exception and the
                    // callback is not called.
                    mGetNoticeCallback.onGetNoticeResult(noticestr, errorCode);

                } catch (Exception e) {
                }
            }

            @Override
            public void onFailed(String errorCode) {
                Log.i(TAG, "------->>>>>>>>Warrior SDK RequestNoice callback failed begin 222222...........errorcode: " + errorCode);
                Log.e(TAG, "错误:" + errorCode);
                // A failed request sends the same empty notice shape as an empty list, with the
                // server's error code in place of "NoNotice".
                try {
                    JSONObject json = new JSONObject();
                    JSONObject jo = new JSONObject();
                    jo.put("instanceID", "");
                    jo.put("title", "");
                    jo.put("content", "");
                    json.put("WarriorNoticeData", jo);
                    noticestr = json.toString();
                    mGetNoticeCallback.onGetNoticeResult(noticestr, errorCode);

                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 拉取礼包列表
     *
     * @param userId   用户ID
     * @param version  应用版本
     * @param language 语言
     */
    public static void WarriorRequestGiftPackList(String userId, final String version, final String language) {
        // Fetches the gift pack list and converts each pack into a JSON object, sending them all
        // to Unity in one {"WarriorGiftPackData":[...]} message. Nothing is returned to the
        // caller, and a failure is only logged.
        Log.d(TAG, "start request gift pack list, userId = " + userId + ", appVersion = " + version +", language = " + language);
        WarriorOperationGiftPack.getInstance().GetGiftPackList(userId, language, version, new WarriorGiftPackCallback() {
            @Override
            public void onSuccess(List<WarriorGiftPackData> dataList) {
                Log.d(TAG, "get gift pack list success");
                // An empty list sends no message at all, so the game receives nothing instead of
                // an empty array.
                if (dataList.size() == 0) {
                    Log.d(TAG, "get gift pack list success, list.size() is empty");
                    return;
                }
                try {
                    JSONArray retJsonArr = new JSONArray();
                    for (int j = 0; j < dataList.size(); j++) {
                        JSONObject json = new JSONObject();
                        WarriorGiftPackData data = dataList.get(j);
                        json.put("gift_id", data.getId());
                        json.put("group_tag", data.getGroupTag());
                        json.put("shop_id", data.getSku());
                        json.put("type", data.getGiftType());
                        json.put("icon", data.getIconUrl());
                        json.put("background", data.getBackGroundUrl());
                        json.put("available_num", data.getBuyNum());
                        // items
                        List<WarriorItemData> itemDataList = data.getItems();
                        JSONArray itemJsonArr = new JSONArray();
                        // Each item becomes {"id","count"}. The same shape is used for step items
                        // and sub-gift items below.
                        for (WarriorItemData item : itemDataList) {
                            JSONObject itemJSON = new JSONObject();
                            itemJSON.put("id", item.id);
                            itemJSON.put("count", item.count);
                            itemJsonArr.put(itemJSON);
                        }
                        json.put("items", itemJsonArr);
                        // open_conditions
                        List<WarriorGiftPackData.GiftPackCondition> conditionList = data.getOpenConditions();
                        // Each opening condition is copied as type, value and compareType, in list
                        // order.
                        JSONArray conditionJsonArr = new JSONArray();
                        for (WarriorGiftPackData.GiftPackCondition condition : conditionList) {
                            JSONObject conditionJSON = new JSONObject();
                            conditionJSON.put("type", condition.type);
                            conditionJSON.put("value", condition.value);
                            conditionJSON.put("compareType", condition.compareType);
                            conditionJsonArr.put(conditionJSON);
                        }
                        json.put("open_conditions", conditionJsonArr);

                        json.put("start_time", data.getStartTime());
                        json.put("end_time", data.getEndTime());
                        json.put("discount", data.getDiscountRate());

                        // steps
                        List<WarriorGiftStepData> stepDatas = data.getSteps();
                        JSONArray stepJsonArr = new JSONArray();
                        // Steps carry a sku id and their own item list. Sub-gifts, further down,
                        // add index, buy count, discount and localized images.
                        for (WarriorGiftStepData stepData : stepDatas) {
                            JSONObject stepJsonObj = new JSONObject();
                            stepJsonObj.put("sku_id", stepData.skuId);
                            // step items
                            JSONArray stepItemJsonArr = new JSONArray();
                            for (WarriorItemData step_item : stepData.items) {
                                JSONObject step_item_json = new JSONObject();
                                step_item_json.put("id", step_item.id);
                                step_item_json.put("count", step_item.count);
                                stepItemJsonArr.put(step_item_json);
                            }
                            stepJsonObj.put("items", stepItemJsonArr);
                            stepJsonArr.put(stepJsonObj);
                        }
                        json.put("steps", stepJsonArr);

                        json.put("theme", data.getTheme());
                        // localized
                        String localizedString = data.getLocalized();
                        // "localized" is itself a JSON string. Only its "title_str" is lifted out,
                        // and "" is used when the string is empty or has no such key. A non-JSON
                        // string throws and aborts the whole message.
                        String titleStr = "";
                        if (!TextUtils.isEmpty(localizedString)) {
                            JSONObject localizedJson = new JSONObject(localizedString);
                            if(localizedJson.has("title_str")){
                                titleStr = localizedJson.getString("title_str");
                            }
                        }
                        json.put("title_str", titleStr);

                        // sub_gift
                        List<WarriorLimitGiftStepData> stepDataLimitList = data.getSubGifts();
                        JSONArray stepLimitJsonArr = new JSONArray();
                        // For each sub-gift, the image keys banner, pack_bg, items_bg and
                        // product_bg are copied from its localized JSON only when present, so the
                        // game must treat them as optional.
                        for (WarriorLimitGiftStepData stepData : stepDataLimitList) {
                            JSONObject stepLimitJsonObj = new JSONObject();
                            stepLimitJsonObj.put("index", stepData.index);
                            stepLimitJsonObj.put("buy_num", stepData.buyNum);
                            stepLimitJsonObj.put("sku_id", stepData.skuId);
                            stepLimitJsonObj.put("discount_rate", stepData.discountRate);
                            // localized
                            final String local = stepData.localized;
                            if (!TextUtils.isEmpty(local)) {
                                JSONObject localObj = new JSONObject(local);
                                if (localObj.has("banner")){
                                    stepLimitJsonObj.put("banner", localObj.getString("banner"));
                                }
                                if (localObj.has("pack_bg")){
                                    stepLimitJsonObj.put("pack_bg", localObj.getString("pack_bg"));
                                }
                                if (localObj.has("items_bg")){
                                    stepLimitJsonObj.put("items_bg", localObj.getString("items_bg"));
                                }
                                if (localObj.has("product_bg")){
                                    stepLimitJsonObj.put("product_bg", localObj.getString("product_bg"));
                                }
                            }
                            // sub gift items
                            JSONArray subGiftItemJsoArr = new JSONArray();
                            for (WarriorItemData sub_step_item : stepData.items) {
                                JSONObject sub_step_item_json = new JSONObject();
                                sub_step_item_json.put("id", sub_step_item.id);
                                sub_step_item_json.put("count", sub_step_item.count);
                                subGiftItemJsoArr.put(sub_step_item_json);
                            }
                            stepLimitJsonObj.put("items", subGiftItemJsoArr);

                            stepLimitJsonArr.put(stepLimitJsonObj);
                        }
                        json.put("sub_gift", stepLimitJsonArr);

                        retJsonArr.put(json);
                    }
                    JSONObject retJSON = new JSONObject();
                    retJSON.put("WarriorGiftPackData", retJsonArr);
                    // Sent through the same reflective UnitySendMessage call as the other helpers.
                    // Any exception in building or sending drops the whole list.
                    Class cls = Class.forName("com.unity3d.player.UnityPlayer");
                    Method method = cls.getMethod("UnitySendMessage", String.class, String.class, String.class);
                    method.invoke(cls, "UGlobalGameObject", "OnAndroidMessage", retJSON.toString());
                    Log.d(TAG, "gift pack json: " + retJSON.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                // Failures are only logged. Unity receives no message, so the game must not wait
                // on one.
                Log.d(TAG, "get gift pack list failed, errCode: " + errCode + ", errMsg: " + errMsg);
            }
        });
    }

    /**
     * 请求游戏内活动数据
     *
     * @param userId
     * @param appVersion
     * @param language
     * @param requestActivityDataCallback
     */
    public static void WarriorApiRequestActivityData(String userId, String appVersion, String language, LeyoRequestActivityDataCallback requestActivityDataCallback) {
        // Requests activity data and passes the first activity to the callback as
        // {"WarriorActivityData":{...}}. An empty list, a JSON error or a server failure leaves
        // the callback uncalled.
        WarriorGameActivity.getInstance().requestActivityData(userId, appVersion, language, new WarriorGameActivityCallback() {
            @Override
            public void onSuccess(List<WarriorActivityData> list) {
                Log.e(TAG, list.toString());
                if (list.size() > 0) {
                    //取到数据
                    WarriorActivityData activityData = list.get(0);
                    try {
                        JSONObject json = new JSONObject();
                        JSONObject jo = new JSONObject();

                        String id = "";
                        String num = "";
                        // content maps keys to lists of string maps. Under "instance_id", only the
                        // first map's "id" and "num" are used.
                        if (activityData.content.containsKey("instance_id")) {
                            List<Map<String, String>> instanceId = activityData.content.get("instance_id");
                            if (instanceId.size() > 0) {
                                id = instanceId.get(0).get("id");
                                num = instanceId.get(0).get("num");
                            }
                        }

                        // num must parse as a number. If instance_id is absent or has no entries,
                        // num is empty and the duration is 0.
                        jo.put("duration", TextUtils.isEmpty(num) ? 0 : Double.parseDouble(num));
                        jo.put("instance_id", id);

                        // The full content map is also attached as-is under "content", next to the
                        // extracted fields.
                        jo.put("instanceID", activityData.instanceID);
                        jo.put("activityType", activityData.activityType);
                        jo.put("previewTime", activityData.previewTime);
                        jo.put("startTime", activityData.startTime);
                        jo.put("settlementTime", activityData.settlementTime);
                        jo.put("endTime", activityData.endTime);
                        jo.put("icon", activityData.icon);
                        jo.put("activityName", activityData.activityName);
                        jo.put("backgroundImg", activityData.backgroudImg);
                        jo.put("content", activityData.content);

                        json.put("WarriorActivityData", jo);
                        String activityString = json.toString();

                        Log.d(TAG, "WarriorApiRequestActivityData callback json data: " + activityString);
                        // The error slot is "" on success. No other path in this method calls the
                        // callback.
                        requestActivityDataCallback.onRequestActivityDataCallback(activityString, "");

                    } catch (Exception e) {
                    }
                }

            }

            @Override
            public void onFailed(String error) {
                // Failure is only logged. The caller's callback is not told.
                Log.e(TAG, "错误:" + error);

            }
        });
    }


    /**
     * Hold the product id, price and order id of the latest purchase call. purchaseEvent reads
     * them, and purchase overwrites them at every call.
     */
    private static String mProductId = "com.idle.property.real.estate.tycoon.mogul.dia.99";
    private static Double mProductPrice = 1.99;
    private static String mOrderId = "GPA.3355-1185-9018-64497";

    /**
     * 输出内购数据日志
     */
    public static void purchaseEvent() {
        // Builds a map from the last purchase's fields, with currency fixed to "USD", the saved
        // create-role time as a string and the order id under "imei", then logs it.
        Map<String, Object> _purchaseData = new HashMap<String, Object>();
        _purchaseData.put("currency", "USD");
        _purchaseData.put("revenue", mProductPrice);
        _purchaseData.put("createRoleTime", Long.toString(SPUtil.getLongSP(mActivity, "createRoleTime")));
        _purchaseData.put("productId", mProductId);
        _purchaseData.put("imei", mOrderId);

        Log.i(TAG, "------->>>>>>>>purchaseEvent..........._purchaseData: " + _purchaseData);
    }

    /**
     * The product ids are the keys of productIds. Each price goes back as "symbol price".
     */
    public static void pullProductInfoList(final JSONObject productIds, final LeyoPullProductInfoCallback callback) {
        // The values of productIds are ignored and only its keys are queried. The callback is
        // called only on success, and on failure the error is only logged.
        List<String> ids = new ArrayList<>();
        Iterator<String> iterator = productIds.keys();
        while (iterator.hasNext()) {
            ids.add(iterator.next());
        }
        WarriorGooglePay.getInstance().pullProductInfoList(ids, new WarriorGooglePayProductListCallback() {
            @Override
            public void onSuccess(List<ProductDetails> list) {
                Map<String, String> prices = new HashMap<>();
                for (ProductDetails details : list) {
                    ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
                    // Price micros are divided by 1,000,000: 1,990,000 gives 1.99, which becomes
                    // "1.99" and then, for example, "$ 1.99" after getFormatPrice.
                    prices.put(details.getProductId(), getFormatPrice(offer.getPriceCurrencyCode(), String.valueOf(offer.getPriceAmountMicros() / 1000000.0)));
                }
                // The map is keyed by product id. Products the store did not return are simply
                // absent.
                callback.onPullProductInfoResult(prices);
            }

            @Override
            public void onFailed(String code) {
                Log.e(TAG, "------->>>>>>>>pullProductInfoList onFailed........... " + code);
            }
        });
    }

    /**
     * Starts a Google Play purchase through the payment bridge, with the country from
     * getCountryCode, and reports the result through payCallback, which may be null.
     */
    public static void purchase(final String mProductId, final Double mProductPrice, Double mOriginalPrice, String mCurrency, final String mOrderId, final LeyoPayCallback payCallback) {
        // The parameters shadow the static fields, hence the class-qualified names. These writes
        // happen before the pay call, so purchaseEvent sees this purchase.
        WarriorNewSDKUtil.mProductId = mProductId;
        WarriorNewSDKUtil.mProductPrice = mProductPrice;
        WarriorNewSDKUtil.mOrderId = mOrderId;

        String loc = WarriorNewSDKUtil.getCountryCode();

        WarriorPayBridge.getInstance().pay(mProductId, mProductPrice, mOriginalPrice, loc, mCurrency, new WarriorPayBridgeCallback() {
            @Override
            public void onSuccess() {
                // 支付成功后，通过回调通知游戏
                Log.i(TAG, "------->>>>>>>>purchase onSuccess........... ");
                if (payCallback != null) {
                    // The callbacks read the static field, not the parameter, so they report
                    // whichever product id the most recent purchase call stored.
                    payCallback.onSuccess(WarriorNewSDKUtil.mProductId, "", "");
                }

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // 支付失败后，通过回调通知游戏
                Log.e(TAG, "------->>>>>>>>purchase onFailed...........code: " + errorCode + " reason: " + errorMsg);
                if (payCallback != null) {
                    payCallback.onFailed(WarriorNewSDKUtil.mProductId, errorMsg);
                }

            }
        });
    }

    /***
     * 获取下用户所在的地区
     */
    public static String getCountryCode() {
        // Falls back to "US" when the utility returns null or empty, so purchase receives a
        // country code in every case.
        Log.d(TAG, "start query country code");
        String code = WarriorUtil.GetCountryCode();
        if (TextUtils.isEmpty(code)) {
            code = "US";
        }
        return code;
    }

    /***
     *  查询本地未确认订单
     *  orderInfolist的map集合中读取productId和serialId
     * @param fromType :int型（表示订单查询接口有多个调用点，从哪一个来调用的），没有规则，由游戏定义
     */
    public static void checkUnconsumeOrderList(final int fromType) {
        // Queries purchases that have not been consumed and sends the result to Unity under
        // "queryOrderInfo", tagged with fromType so the game knows which call site asked.
        WarriorPayBridge.getInstance().getUnconsumeOrderList(new WarriorPayReplenishOrderCallback() {
            @Override
            public void onSuccess(List<Map<String, String>> orderInfolist) {
                Log.i(TAG, "------->>>>>>>>getUnconsumeOrderList onSuccess........... " + orderInfolist);

                try {
                    // An empty list is reported as query_order_successful false with a fixed
                    // failMsg, the same flag a failed query uses.
                    if (orderInfolist.size() > 0) {
                        // 有未确认订单，通知游戏补单
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < orderInfolist.size(); i++) {
                            JSONObject item = new JSONObject();
                            Map<String, String> info = orderInfolist.get(i);
                            String serialId = info.get("serialId");
                            String productId = info.get("productId");
                            item.put("serialId", serialId);
                            item.put("productId", productId);
                            // orderId is sent as "" for every order. The game uses serialId when
                            // calling replenishOrder.
                            item.put("orderId", "");
                            jsonArray.put(item);
                        }
                        JSONObject finallyJson = new JSONObject();
                        JSONObject sdkInfo = new JSONObject();
                        sdkInfo.put("query_order_successful", true);
                        sdkInfo.put("type", fromType);
                        sdkInfo.put("data", jsonArray);
                        finallyJson.put("queryOrderInfo", sdkInfo);
                        iapUnitySendMessage(finallyJson.toString());
                    } else {
                        // 无未确认订单
                        JSONObject finallyJson = new JSONObject();
                        JSONObject sdkInfo = new JSONObject();
                        sdkInfo.put("query_order_successful", false);
                        sdkInfo.put("type", fromType);
                        sdkInfo.put("failMsg", "there is no unConfirm order");

                        finallyJson.put("queryOrderInfo", sdkInfo);
                        iapUnitySendMessage(finallyJson.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON error is reported as a failed query carrying the exception message.
                    // An error while building that report is rethrown as a RuntimeException.
                    try {
                        JSONObject finallyJson = new JSONObject();
                        JSONObject sdkInfo = new JSONObject();
                        sdkInfo.put("query_order_successful", false);
                        sdkInfo.put("failMsg", e.getMessage());
                        sdkInfo.put("type", fromType);
                        finallyJson.put("queryOrderInfo", sdkInfo);
                        iapUnitySendMessage(finallyJson.toString());
                    } catch (JSONException ex) {
                        throw new RuntimeException(ex);
                    }

                }
            }

            @Override
            public void onFailed(String errorMsg) {
                // 查询订单失败
                Log.e(TAG, "------->>>>>>>>getUnconsumeOrderList onFailed........... " + errorMsg);
                // A failed query sends the same shape as the empty case, with the bridge's message
                // as failMsg.
                try {
                    JSONObject finallyJson = new JSONObject();
                    JSONObject sdkInfo = new JSONObject();
                    sdkInfo.put("query_order_successful", false);
                    sdkInfo.put("failMsg", errorMsg);
                    sdkInfo.put("type", fromType);
                    finallyJson.put("queryOrderInfo", sdkInfo);
                    iapUnitySendMessage(finallyJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 补偿订单
     *
     * @param serialId ：订单流水号
     * @param productId ：购买的道具
     * @param fromType :int型（表示订单查询接口有多个调用点，从哪一个来调用的），没有规则，由游戏定义，和前文描述一致即可。
     */
    public static void replenishOrder(final String serialId, final String productId, String orderId, final int fromType) {
        // Consumes the order identified by serialId and reports under "replenishOrderInfo".
        // productId and fromType are only echoed back to Unity, and orderId is not used.
        WarriorPayBridge.getInstance().replenishOrder(serialId, new WarriorPayCostOrderCallback() {

            @Override
            public void onSuccess() {
                // 补偿订单成功，订单消耗成功
                Log.i(TAG, "------->>>>>>>>replanishOrder onSuccess........... ");
                try {
                    JSONObject finallyJson = new JSONObject();
                    JSONObject sdkInfo = new JSONObject();

                    // fs_iap_buy_product_successful true means the order was consumed, and the
                    // game can grant the product.
                    sdkInfo.put("fs_iap_buy_product_successful", true);
                    sdkInfo.put("productId", productId);
                    sdkInfo.put("serialId", serialId);
                    sdkInfo.put("type", fromType);
                    finallyJson.put("replenishOrderInfo", sdkInfo);
                    iapUnitySendMessage(finallyJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        JSONObject finallyJson = new JSONObject();
                        JSONObject sdkInfo = new JSONObject();
                        sdkInfo.put("fs_iap_buy_product_successful", false);
                        sdkInfo.put("productId", productId);
                        sdkInfo.put("failMsg", e.getMessage());
                        sdkInfo.put("type", fromType);
                        finallyJson.put("replenishOrderInfo", sdkInfo);
                        iapUnitySendMessage(finallyJson.toString());
                    } catch (JSONException ex) {
                        throw new RuntimeException(ex);
                    }
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                // 补偿订单失败
                Log.e(TAG, "------->>>>>>>>replanishOrder onFailed........... " + errorMsg);
                // On failure the flag is false and failMsg holds the bridge's message. serialId is
                // not included in this reply.
                try {
                    JSONObject finallyJson = new JSONObject();
                    JSONObject sdkInfo = new JSONObject();

                    sdkInfo.put("fs_iap_buy_product_successful", false);
                    sdkInfo.put("productId", productId);
                    sdkInfo.put("failMsg", errorMsg);
                    sdkInfo.put("type", fromType);
                    finallyJson.put("replenishOrderInfo", sdkInfo);
                    iapUnitySendMessage(finallyJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Sends an already built JSON string to the same Unity target as UnitySendMessage. Only the
     * four reflection exceptions are caught and logged.
     */
    public static void iapUnitySendMessage(String message) {
        try {
            Class cls = Class.forName("com.unity3d.player.UnityPlayer");
            Method method = cls.getMethod("UnitySendMessage", String.class, String.class, String.class);
            method.invoke(cls, "UGlobalGameObject", "OnAndroidMessage", message);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            Log.e(TAG, "------->>>>>>>>WarriorNewSDKUtil iapUnitySendMessage........... " + e.getMessage());
        }
    }

    /**
     * The rating dialog is shown on the UI thread, so this may be called from a Unity or
     * background thread.
     */
    public static void storeReview(final Activity activity) {
        // 星级评价
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "------->>>>>>>>storeReview........... ");
                WarriorStarEvaluation.getInstance().show(activity, true);
            }
        });
    }

    /**
     * 发送反馈邮件
     *
     * @param userId   用户ID
     * @param activity 当前用户所在activity
     */
    public static void sendFeedbackMail(String userId, final Activity activity) {

        // Passes the user id and Activity straight to the feedback tool.
        Log.v(TAG, "------->>>>>>>>sendFeedbackMail........... " + userId);
        WarriorFeedbackTools.getInstance().sendFeedbackMail(userId, activity);

    }

    /**
     * 请在游戏再需调用Java层onActivityResult时调用此方法
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the game service and the payment bridge receive the result, in that order.
        WarriorGame.getInstance().onActivityResult(requestCode, resultCode, data);
        WarriorPayBridge.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 请在游戏再需调用Java层onResume时调用此方法
     */
    public static void onResume() {
        // Resume goes to both services, while onPause and onDestroy below go only to the game
        // service.
        WarriorGame.getInstance().onResume();
        WarriorPayBridge.getInstance().onResume();
    }

    /**
     * 请在游戏再需调用Java层onPause时调用此方法
     */
    public static void onPause() {
        WarriorGame.getInstance().onPause();
    }

    /**
     * 请在游戏再需调用Java层onDestroy时调用此方法
     */
    public static void onDestroy() {
        WarriorGame.getInstance().onDestroy();
    }

    /**
     * The callback is stored before the checks, so ad events from this show attempt reach it
     * through the listener built in initialApplovinMaxSDK.
     */
    public static void PlayRewardAd(String adTag, RewardVideoCallback rewardVideoCallback) {
        mRewardVideoCallback = rewardVideoCallback;
        if(mRewardedAd == null){
            // Before the ad SDK has initialised there is no ad object, and the game gets an
            // immediate videoError("e").
            mRewardVideoCallback.videoError("e");
            return;
        }
        // A false return from showAd, for example when no ad is ready, also reports
        // videoError("e") right away. A true return means the result comes later through the
        // listener.
        if(!mRewardedAd.showAd(adTag, "1")){
            mRewardVideoCallback.videoError("e");
        }
    }

    /**
     * Loads the reward ad again, e.g. after the game has reset its ad state.
     */
    public static void ResetShowRewardAd() {
        // Does nothing until the ad SDK has created the rewarded ad object.
        if(mRewardedAd != null){
            mRewardedAd.loadAd();
        }
    }

    /**
     * The listener hears when the interstitial closes, or fails when it cannot be shown.
     */
    public static void PlayInterAd(String adPos, WarriorTPInterstitialAd.InterstitialAdListener listener) {
        mInterAdListener = listener;
        // Short-circuit order matters: a null ad object is checked before showAd is called. Either
        // case reports "e" synchronously.
        if(mInterstitialAd == null || !mInterstitialAd.showAd(adPos)){
            listener.onAdDisplayFailed("e");
        }
    }

    /**
     * 设置用户属性扩展
     *
     * @param jsonProperties
     * @param eventName
     */
    public static void setUserProperties(String jsonProperties, String eventName) {
        // eventName and the parsed properties are passed to the analytics user-property call.
        // Invalid JSON is only printed, and nothing is sent.
        Log.d(TAG, "start set user properties, jsonProperties = " + jsonProperties + ", type = " + eventName);
        try {
            JSONObject properties = new JSONObject(jsonProperties);
            WarriorThinkingAnalytics.getInstance().setUserProperties(eventName, properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询游戏是否已开启应用级通知，结果发送给Unity
     */
    public static void getNotificationState() {
        // Checks whether app notifications are enabled and sends
        // {"notificationState":{"is_open":bool}} to Unity. Any exception is only printed, and no
        // message is sent.
        try {
            NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            boolean isNotificationEnable = false;
            // Android 8.0 and later read the flag from the platform NotificationManager. Older
            // versions use the AndroidX compat helper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // >= android 8.0
                isNotificationEnable = notificationManager.areNotificationsEnabled();
            } else {
                // < android 8.0
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mActivity);
                isNotificationEnable = notificationManagerCompat.areNotificationsEnabled();
            }
            Log.d(TAG, "getNotificationState finished, is_open = " + isNotificationEnable);

            // Sent through iapUnitySendMessage, so it arrives at the same Unity handler as the
            // order messages.
            JSONObject retJSON = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("is_open", isNotificationEnable);
            retJSON.put("notificationState", jsonObject);
            iapUnitySendMessage(retJSON.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * anr监听事件
     */
    public static void trackANRException() {
        // Starts a watchdog thread whose listener logs an ANR and, if a rewarded ad is currently
        // held by the ad wrapper, sends an "anr_trace" analytics event with that ad's details and
        // timing.
        ANRWatchDog anrWatchDog = new ANRWatchDog();
        ANRWatchDog.ANRListener anrListener = new ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError anrError) {

                Log.d("ANRWatchDog", "捕获了ANR");

                String network_name = "";
                String creative_id = WarriorTPRewardedAd.m_current_creative_id;
                // Without a current ad, the ANR is only logged and no analytics event is sent.
                if(WarriorTPRewardedAd.m_current_maxAd != null){
                    network_name = WarriorTPRewardedAd.m_current_maxAd.getNetworkName();
                    String on_displayed_creative_id = WarriorTPRewardedAd.m_current_maxAd.getCreativeId();
                    String dspName = WarriorTPRewardedAd.m_current_maxAd.getDspName();
                    String dspId = WarriorTPRewardedAd.m_current_maxAd.getDspId();

                    try {
                        JSONObject finallyJson = new JSONObject();

                        JSONObject adinfojson = new JSONObject();
                        adinfojson.put("network_name", network_name);
                        adinfojson.put("creative_id", creative_id);
                        adinfojson.put("on_displayed_creative_id", on_displayed_creative_id);
                        adinfojson.put("dsp_name", dspName);
                        adinfojson.put("dsp_id", dspId);
                        finallyJson.put("ad_info", adinfojson);

                        // These three times are read from the ad wrapper's static fields, so they
                        // describe the ad flow in progress when the ANR was detected.
                        finallyJson.put("click_ad_button_time", WarriorTPRewardedAd.m_start_click_ad_button_time);
                        finallyJson.put("ad_start_play_time", WarriorTPRewardedAd.m_ad_start_played_time);
                        finallyJson.put("ad_close_time", WarriorTPRewardedAd.m_ad_closed_time);

                        WarriorAnalytics.getInstance().event("anr_trace", finallyJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        };
        // Each call creates and starts a separate watchdog.
        anrWatchDog.setANRListener(anrListener).start();
    }

    // google play 是否已绑定
    public static boolean isBindGoogle() {
        // Returns the login service's Google binding flag and logs it.
        boolean bindState = WarriorLogin.getInstance().getGoogleBindState();
        Log.d(TAG, "google bind state is " + bindState);
        return bindState;
    }

    // facebook 是否已绑定
    public static boolean isBindFacebook() {
        // Returns the login service's Facebook binding flag and logs it.
        boolean bindState = WarriorLogin.getInstance().getFacebookBindState();
        Log.d(TAG, "facebook bind state is " + bindState);
        return bindState;
    }

    // 设备震动
    public static void vibrate() {
        // Uses the Activity stored by initSDK.
        MyVibrator.getInstance(mActivity).vibrate();
    }

    /**
     * 获取地区信息
     * @return
     */
    public static String getCountryCodeAnalysis(){
        // Unlike getCountryCode, a missing country comes back as "" instead of "US", so analytics
        // can tell an unknown country apart.
        Log.d(TAG, "start getCountryCodeAnalysis");
        String code = WarriorUtil.GetCountryCode();
        if (TextUtils.isEmpty(code)) {
            code = "";
        }
        return code;
    }
}
