/*
 * Static bridge between the Unity game and the QdSdk singleton. Entry points pass ads, purchases,
 * logins, bindings, analytics and server requests to QdSdk, and results come back through
 * anonymous callbacks. Replies reach the game by reflection through UnitySendMessage, nearly
 * always to the OnAndroidMessage method of UGlobalGameObject. Most payloads are small JSON objects
 * whose top-level key names the message kind, while several ad results are sent as bare token
 * strings. QdSdk can also push its own messages once WarriorApiLogin has installed the
 * UnityCallback bridge.
 */
package com.pellavio.unity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.vellalia.sdk.FBLoginResultCallback;
import com.vellalia.sdk.LeyoBindCallback;
import com.vellalia.sdk.LeyoGetNoticeCallback;
import com.vellalia.sdk.LeyoLoginCallback;
import com.vellalia.sdk.LeyoPayCallback;
import com.vellalia.sdk.LeyoPullProductInfoCallback;
import com.vellalia.sdk.LeyoRequestActivityDataCallback;
import com.vellalia.sdk.QdSdk;
import com.vellalia.sdk.RewardVideoCallback;
import com.vellalia.sdk.UnityCallback;
import com.vellalia.sdk.firebase.FirebaseUtil;
import com.talviria.mediationad.WarriorTPInterstitialAd;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUtil {
	
	private static Activity m_unityActivity;
	private static String TAG = "system.out";
	

    /**
     * MSG_REWARD_START_SUCCESSFUL and MSG_REWARD_FINISHED become JSON keys wrapping a callback
     * string; the failure, inter, banner and success tokens are sent on their own as the whole
     * message.
     */
    private static final String MSG_REWARD_START_SUCCESSFUL = "ad_reward_start_success";	// 广告启动
    private static final String MSG_REWARD_START_FAILED     = "ad_reward_start_fail";		// 广告启动失败
	private static final String MSG_REWARD_FINISHED         = "ad_reward_finished";			// 奖励视频播放结束
	private static final String MSG_REWARD_FAILED 		    = "ad_reward_failed";			// 奖励视频播放失败
	private static final String MSG_REWARD_SUCCESS 	        = "ad_reward_success";			// 奖励视频播放成功
	private static final String MSG_REWARD_NOT_READY 	    = "ad_reward_not_ready";		// 奖励视频没有准备好
	private static final String MSG_INTER_FINISHED          = "ad_inter_finished";			// 插屏播放结束
	private static final String MSG_INTER_FAILED 		    = "ad_inter_failed";			// 插屏播放错误
	private static final String MSG_BANNER_FINISHED 	    = "ad_banner_finished";			// BANNER播放结束
	private static final String MSG_BANNER_FAILED 		    = "ad_banner_failed";			// BANNER播放失败

	
	/**
	 * Resolves UnityPlayer.UnitySendMessage by reflection on every call and returns false instead
	 * of throwing when the class or method is not found or the invocation throws; every caller in
	 * this class ignores the result.
	 */
	public static boolean UnitySendMessage(String obj, String method, String msg) {
    	try {
            Class<?> classType = Class.forName("com.unity3d.player.UnityPlayer");
			Method m = classType.getMethod("UnitySendMessage", new Class[] {String.class, String.class, String.class });
			// UnitySendMessage is static, so the first argument to invoke is not used as a
			// receiver.
			m.invoke(classType, obj, method, msg);
			return true;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            return false;
        }
    }

	public static void add(){}

	public static void ReyunTrackingioRegister(){
		Log.i(TAG, "------->>>>>>>>ReyunTrackingioRegister........... ");
		QdSdk.getInstance().ReyunTrackingioRegister();
	}

	public static void ReyunTrackingioLogin(){
		Log.i(TAG, "------->>>>>>>>ReyunTrackingioLogin........... ");
		QdSdk.getInstance().ReyunTrackingioLogin();

	}

	public static void ReyunTracking(String eventName, JSONObject params) {}

	/**
	 * AdjustTrack goes through QdSdk.Track, while Track logs straight to FirebaseUtil without
	 * QdSdk.
	 */
	public static void AdjustTrack(String eventName, JSONObject params) {
		QdSdk.getInstance().Track(eventName, params);
	}

	public static void Track(String eventName, JSONObject params){
		FirebaseUtil.logEvent(eventName, params);
	}

	public static void LTVEvent(String lifeTime,String ltvType)
	{
		Log.i(TAG, "------->>>>>>>>LTVEvent...........lifeTime: " + lifeTime + " ,value: " + ltvType);
	}
	//AppsFlyer event
	public static void AfLogEvent(String eventName){
		Log.i(TAG, "------->>>>>>>>AfLogEvent...........event: " + eventName);
		QdSdk.getInstance().afLogEvent(eventName);
	}
	//warrior event
	public static void WarriorEvent(String eventName, JSONObject eventInfo){
		QdSdk.getInstance().warriorEvent(eventName, eventInfo);
	}
	//友盟事件
	public static void UMEvent(String eventName, JSONObject eventInfo){
		QdSdk.getInstance().umEvent(eventName, eventInfo);
	}

	/**
	 * Expects JSON with "url" and "uid"; if either is missing a JSONException is logged and no
	 * QdSdk call is made. For example {"url":"game_data","uid":"7","data":"..."} uploads the data
	 * for user 7, and the same without "data" requests it instead. "clear_data" deletes it,
	 * "award" also needs a "code" to redeem, and "check_unfinished_order" ignores uid, though uid
	 * must still be present. Any other url leaves action at -1, so the second switch does nothing.
	 */
	public static void WarriorSDKAPI(String urlData){
		Log.i(TAG, "------->>>>>>>>WarriorSDKAPI........... " + urlData);
		try {
			JSONObject jsonData = new JSONObject(urlData);
			String apiStr = jsonData.getString("url");
			String userId = jsonData.getString("uid");
			int action = -1;
			QdSdk mQdSdk = QdSdk.getInstance();
			switch (apiStr) {
				case "game_data":
					action = 0;
					break;
				case "clear_data":
					action = 1;
					break;
				case "award":
					action = 2;
					break;
				case "check_unfinished_order":
					action = 3;
					break;
				default:
					break;
			}
			switch (action) {
				case 0:
					if(jsonData.has("data")){
						String gameData = jsonData.getString("data");
						mQdSdk.uploadData(gameData, userId);
					}else{
						mQdSdk.requestData(userId);
					}
					break;
				case 1:
					mQdSdk.deleteData(userId);
					break;
				case 2:
					String code = jsonData.getString("code");
					mQdSdk.useRedeemCode(code, userId);
					break;
				case 3:
					mQdSdk.checkUnconsumeOrderList();
					break;
				default:
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "------->>>>>>>>WarriorSDKAPI........... " + e.getMessage());
		}
	}

	/**
	 * Null or empty input is ignored and a parse failure is only printed; the prices arrive later
	 * through the callback, which hands them to SetPrice.
	 */
	public static void pullProductInfoList(String msg) {
		Log.i(TAG, "------->>>>>>>>pullProductInfoList ........... " + msg);
		if (!TextUtils.isEmpty(msg)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(msg);
				QdSdk.getInstance().pullProductInfoList(jsonObject, new LeyoPullProductInfoCallback() {
					@Override
					public void onPullProductInfoResult(Map<String, String> productInfo) {
						SetPrice(productInfo);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the id-to-price map under one key: {"gem_1":"0.99"} is sent as
	 * {"iap_price":{"gem_1":"0.99"}}.
	 */
	private static void SetPrice(Map<String, String> productInfo) {
		// 通知更新价格
		try {
			JSONObject priceInfo = new JSONObject();
			for (String key : productInfo.keySet()) {
				priceInfo.put(key, productInfo.get(key));
			}
			JSONObject update = new JSONObject();
			update.put("iap_price", priceInfo);
			Log.i(TAG, "------->>>>>>>>SetPrice........... " + update);
			UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", update.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, e.toString());
		}
	}

	public static void purchase(String productId,Double prodPrice,Double  realCost,String payload,String consumePayload) {
		Log.i(TAG, "------->>>>>>>>purchase...........productId: " + productId + " ,productPrice: " + prodPrice + " ,orderId: " + consumePayload);

		// Each outcome is turned into a game message by purchaseSucc, purchaseFail or
		// purchaseCancel.
		QdSdk.getInstance().purchase(productId,prodPrice,realCost,payload,consumePayload,new LeyoPayCallback() {
			@Override
			public void onSuccess(String productId, String signture , String signtureData) {
				// Unity Callback Start
				purchaseSucc(productId,signture,signtureData);
			}
			@Override
			public void onFailed(String productId, String failMsg) {
				purchaseFail(productId,failMsg);
			}
			@Override
			public void onCancel(String productId) {
				purchaseCancel(productId);
			}
		});
	}

	public static void deliveredSuccess(String consumePayload) {
	}

	public static String getCountryCode() {
		return QdSdk.getInstance().getCountryCode();
	}

	public static void queryOrder(int fromType) {
		// queryOrder and replenishOrder call static QdSdk methods rather than the singleton.
		QdSdk.queryOrder(fromType);
	}
	public static void replenishOrder(String serialId,String productId,String orderId, int fromType) {
		Log.i(TAG, "------->>>>>>replenishOrder--------serialId: " + serialId + "------productId: " + productId);
		QdSdk.replenishOrder(serialId,productId,orderId,fromType);
	}

	/**
	 * Success sets fs_iap_buy_product_successful to true and carries both signature fields;
	 * failure and cancel set it to false, and cancel differs from failure only by the missing
	 * failMsg key.
	 */
	public static void purchaseSucc(String productId,String signture , String signtureData) {
		try {
			JSONObject json = new JSONObject();
			json .put("fs_iap_buy_product_successful", true);
			json.put("productId", productId);
			json.put("signture", signture);
			json.put("signtureData", signtureData);
			UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public static void purchaseFail(String productId, String failMsg) {
		try {
			JSONObject json = new JSONObject();
			json .put("fs_iap_buy_product_successful", false);
			json.put("productId", productId);
			json.put("failMsg", failMsg);
			UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public static void purchaseCancel(String productId) {
		try {
			JSONObject json = new JSONObject();
			json .put("fs_iap_buy_product_successful", false);
			json.put("productId", productId);
			UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses its own key, fs_iap_add_product_successful, whose value is the product id rather than a
	 * boolean.
	 */
	public static void addData(String productId) {
		try {
			JSONObject json = new JSONObject();
			json.put("fs_iap_add_product_successful", productId);
			UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public static void ResetShowRewardAd(){
		Log.i(TAG, "------->>>>>>>>ResetShowRewardAd........... ");
		QdSdk.getInstance().ResetShowRewardAd();
	}

	/**
	 * Only videoComplete and videoError reach the game: the first as RewardAdFinished with the
	 * reward item, the second as the bare ad_reward_failed token. Load, start, click and not-ready
	 * events send nothing.
	 */
	public static void PlayRewardAd(String adTag) {
		Log.i(TAG, "------->>>>>>>>PlayRewardAd........... ");
		QdSdk.getInstance().showRewardVideo(adTag, new RewardVideoCallback() {
			@Override
			public void videoLoad() {

			}

			@Override
			public void videoStart(String previousStatus, String message, String currentStatus) {

			}

			@Override
			public void videoComplete(String rewardItem) {
				RewardAdFinished(rewardItem);
			}

			@Override
			public void videoError(String error) {
				RewardAdFailed();
			}

			@Override
			public void videoClick(String reward, String message) {

			}

			@Override
			public void videoNotReady(String rewardItem) {

			}
		});
	}

	/**
	 * Finished when the interstitial closes, failed when it cannot be shown.
	 */
	public static void PlayInterAd() {
		QdSdk.getInstance().showInterAd(new WarriorTPInterstitialAd.InterstitialAdListener() {
			@Override
			public void onAdDisplayFailed(String error) {
				InterAdFailed();
			}

			@Override
			public void onAdHidden() {
				InterAdFinished();
			}
		});
	}

	public static void PlayBannerAd() {
		BannerAdFinished();
	}

	/**
	 * The returned user id is sent as {"FacebookUserId": id}.
	 */
	public static void FaceBookLogin(){
		Log.i(TAG, "------->>>>>>>>FaceBookLogin........... ");
		QdSdk.getInstance().FaceBookLogin(new FBLoginResultCallback() {
			@Override
			public void onLoginResult(String fcbUserId) {
				try {
					JSONObject json = new JSONObject();
					json.put("FacebookUserId", fcbUserId);
					UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void AntiAddiction(String name,String idCard) {

	}

	/**
	 * Starts the login with a callback bound to loginCallback, then registers the UnityCallback
	 * through which QdSdk sends its own messages. The one-argument form goes to OnAndroidMessage,
	 * and the two-argument form picks the target method. This is the only place in the class that
	 * installs the bridge, and it is set again on every call.
	 */
	public static void WarriorApiLogin(String param) {
		Log.i(TAG, "------->>>>>>>>WarriorApiLogin........... " + param);
		QdSdk.getInstance().WarriorApiLogin(param, new LeyoLoginCallback() {
			@Override
			public void onLoginResult(String token, String userId, String uuid, String statusCode) {
				loginCallback(token,userId,uuid,statusCode);
			}
		});
		QdSdk.getInstance().SetUnitySendMessage(new UnityCallback() {
			@Override
			public void SendMessage(String type) {
				UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", type);
			}

			@Override
			public void SendMessage(String methodName, String message) {
				UnitySendMessage("UGlobalGameObject", methodName, message);
			}
		});
	}

	/**
	 * The callback's gameUserId becomes the userId that bindCallback tests to decide success.
	 */
	public static void WarriorApiBind(String param) {
		Log.i(TAG, "-------------WarriorApiBind--------------" + param);
		QdSdk.getInstance().WarriorApiBind(param, new LeyoBindCallback() {
			@Override
			public void OnBindResult(String gameUserId, String uuid, String gameData, String bindType, String errorStep, String statusCode) {
				bindCallback(gameUserId,uuid,gameData,bindType,errorStep,statusCode);
			}
		});
	}

	public static void WarriorApiGetNotice(String language, String version) {
		Log.i(TAG, "------->>>>>>>>Unity和lua层调用的获取公告的方法 RequestNoice begin 11111...........language: " + language + "appversiov:" + version);
		QdSdk.getInstance().WarriorApiGetNotice( language , version , new LeyoGetNoticeCallback() {
			@Override
			public void onGetNoticeResult(String responseData, String statusCode) {
				getNoticeCallback(responseData,statusCode);
			}
		});
	}

	public static void WarriorApiRequestActivityData(String userId, String appVersion, String language) {
		QdSdk.getInstance().WarriorApiRequestActivityData(userId, appVersion, language, new LeyoRequestActivityDataCallback() {
			@Override
			public void onRequestActivityDataCallback(String responseData, String statusCode) {
				getActivityDataCallback(responseData,statusCode);
			}
		});
	}

	/**
	 * A null or empty userId means failure, and the game gets
	 * {"WarriorLoginInfo":{"warrior_login_error_code":code}}. Otherwise the same key holds token,
	 * user id and uuid, and errorCode is dropped.
	 */
	public static void loginCallback(String token, String userId, String uuid, String errorCode) {
		// 通知Unity登录结果
		try {
			JSONObject json = new JSONObject();
			if (TextUtils.isEmpty(userId)) {
				JSONObject loginErrorInfo = new JSONObject();
				loginErrorInfo.put("warrior_login_error_code", errorCode);
				json.put("WarriorLoginInfo", loginErrorInfo);
			} else {
				JSONObject loginInfo = new JSONObject();
				loginInfo.put("warrior_login_token", token);
				loginInfo.put("warrior_login_user_id", userId);
				loginInfo.put("warrior_login_uuid", uuid);
				json.put("WarriorLoginInfo", loginInfo);
			}
			UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", json.toString());
			Log.v(TAG, "------->>>>>>>>unity loginCallback........... " + json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Follows the loginCallback pattern under WarriorBindInfo: with no userId it sends the status
	 * code and failing step; otherwise it sends user id, uuid, game data and bind type, and drops
	 * errorStep and statusCode.
	 */
	public static void bindCallback(String userId, String uuid, String gameData, String bindType, String errorStep, String statusCode) {
		try {
			JSONObject json = new JSONObject();
			if (TextUtils.isEmpty(userId)) {
				// 绑定回整结果
				JSONObject bindErrorInfo = new JSONObject();
				bindErrorInfo.put("warrior_bind_error_code", statusCode);
				bindErrorInfo.put("warrior_bind_error_step", errorStep);
				json.put("WarriorBindInfo", bindErrorInfo);
			} else {
				JSONObject bindInfo = new JSONObject();
				bindInfo.put("warrior_bind_user_id", userId);
				bindInfo.put("warrior_bind_uuid", uuid);
				bindInfo.put("warrior_bind_game_data", gameData);
				bindInfo.put("warrior_bind_type", bindType);
				json.put("WarriorBindInfo", bindInfo);
			}
			UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", json.toString());
			Log.v(TAG, "------->>>>>>>>unity bindCallback........... " + json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The response body is passed on unchanged and statusCode is not sent.
	 */
	public static void getNoticeCallback(String responseData, String statusCode) {
		UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", responseData);
	}

	public static void getActivityDataCallback(String responseData, String statusCode) {
		UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", responseData);
	}


	public static void StoreReview(){
		QdSdk.getInstance().storeReview();
	}

	public static void SendFeedbackMail(String userId){
		QdSdk.getInstance().sendFeedbackMail(userId);
	}


	public static void LeyoHKApiLogin(){
	}

	public static void RewardAdNotReady() {

	}

	public static void RewardAdStartPlaySuccessful(String callBack) {
		try {
			JSONObject json = new JSONObject();
			json.put(MSG_REWARD_START_SUCCESSFUL, callBack);
			Log.i(TAG, "------->>>>>>>>RewardAdStartPlaySuccessful........... " + json.toString());
			UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sent as a bare string, not JSON, so OnAndroidMessage receives both forms.
	 */
	public static void RewardAdStartPlayFailed() {
		UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", MSG_REWARD_START_FAILED);
	}

	/**
	 * Wraps the callback string, so RewardAdFinished("coins") sends
	 * {"ad_reward_finished":"coins"}; RewardAdStartPlaySuccessful does the same under
	 * ad_reward_start_success.
	 */
	public static void RewardAdFinished(String callBack) {
		try {
			JSONObject json = new JSONObject();
			json.put(MSG_REWARD_FINISHED, callBack);
			Log.i(TAG, "------->>>>>>>>RewardAdFinished........... " + json.toString());
			UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void RewardAdFailed() {
		UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", MSG_REWARD_FAILED);
	}

	public static void RePlayAd() {
		UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", MSG_REWARD_SUCCESS);
	}

	public static void InterAdFinished() {
		UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", MSG_INTER_FINISHED);
	}

	public static void InterAdFailed() {
		UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", MSG_INTER_FAILED);
	}

	public static void BannerAdFinished() {
		UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", MSG_BANNER_FINISHED);
	}

	public static void BannerAdFailed() {
		UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", MSG_BANNER_FAILED);
	}


	public static void setUserProperties(String jsonProperties, String type) {
		QdSdk.getInstance().setUserProperties(jsonProperties, type);
	}

	public static void requestGiftPackData(String userId,String version,String language){
		QdSdk.getInstance().requestGiftPackData(userId,version,language);
	}

	public static void setCommonProperties(String stringjson){
		QdSdk.getInstance().setCommonProperties(stringjson);
	}

//获取推送状态
	public static void getNotificationState(){
		QdSdk.getInstance().getNotificationState();
	}
//获取绑定状态

	public static boolean isBindGoogle(){
		return QdSdk.getInstance().isBindGoogle();
	}

	public static boolean isBindFacebook(){
		return QdSdk.getInstance().isBindFacebook();
	}

	public static void startVibrate(){
		QdSdk.getInstance().startVibrate();
	}


	public static String getCountryCodeAnalysis() {
		return QdSdk.getInstance().getCountryCodeAnalysis();
	}
	
}
