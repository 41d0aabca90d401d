/*
 * Static bridge that Unity calls into: most methods pass straight through to SDKUtil, WXEntry,
 * DeviceInfo or WarriorGoogleUMP. Results go back to the game either as return values or as
 * messages posted to the "UGlobalGameObject" object's "OnAndroidMessage" handler. Building an
 * instance stores UnityPlayer.currentActivity in a static field and hands it to WXEntry. That has
 * to happen before any method that uses the activity: the QQ jump, the notification checks, the
 * settings page, the exit dialog and the WeChat calls. Track routes analytics events to different
 * SDKUtil reporters by a comma-separated prefix. Notification permission is read through
 * reflection, with a separate path for Android 8.0 and newer.
 */
package com.pellavio.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;
import com.pellavio.wechat.WXEntry;
import com.talviria.googleUMP.WarriorGoogleUMP;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityActivityDelegate
{
	/**
	 * The activity is captured before InitWechat runs because InitWechat passes this static field
	 * on to WXEntry; a second instance overwrites it with whatever activity is current at that
	 * moment.
	 */
	public UnityActivityDelegate()
	{
		m_unityActivity = UnityPlayer.currentActivity;
		
		InitWechat();
	}
	
	/**
	 * Device info is prepared only when the caller invokes this, not when an instance is built.
	 */
	void init()
	{
		DeviceInfo.init();
	}
	
	private static UnityPlayer m_unityPlayer;
	/**
	 * Shared by every static method here that needs a Context or an Activity; it is null until the
	 * constructor has run.
	 */
	private static Activity m_unityActivity;

	public static void setUnityPlayer(UnityPlayer player)
	{
		m_unityPlayer = player;
	}
	
	// Calls UnityPlayer.UnitySendMessage via reflection; returns false if it is unavailable
	public static boolean UnitySendMessage(String gameObject,String methodName,String message)
	{
		// invoke passes the Class object as receiver, which reflection ignores for a static
		// method; each of the four caught reflective failures is swallowed, so callers learn of it
		// only through the false result.
		try {
			Class<?> c = Class
					.forName("com.unity3d.player.UnityPlayer");
			Method methodUnity = c.getMethod("UnitySendMessage",
					new Class[] { String.class, String.class, String.class });
			methodUnity.invoke(c, gameObject, methodName, message);
			return true;
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e1) {
		} catch (IllegalAccessException e2) {
		} catch (InvocationTargetException e3) {
		}
		return false;
	}

	public static String getSysUdid()
	{
		return DeviceInfo.getSysUdid();
	}
	
	public static void copyTextToClipboard(String text)
	{
		DeviceInfo.copyTextToClipboard(text);
	}
	
	public static String pasteTextFromClipboard()
	{
		return DeviceInfo.pasteTextFromClipboard();
	}
	
	public static boolean IsEmulator(){
		// Reads a stored DeviceInfo field rather than calling a method, so its value depends on
		// DeviceInfo having set it.
		return DeviceInfo.m_isEmulator;
	}

	public static int getSoftKeyboardHeight(){
		return DeviceInfo.getSoftKeyboardHeight();
	}
	
	public static void setCommonProperties(String commonProperties){
	    SDKUtil.setCommonProperties(commonProperties);
	}

	/**
	 * Dispatches on the text before the first comma. "reyun", "adjust", "af" and "wa", plus
	 * "ltv,ecpm", go to their own SDKUtil call with the text after the comma as the event name.
	 * Any other name is sent whole to SDKUtil.Track. For those prefixes name must contain a comma,
	 * or reading arr[1] throws. Example: "adjust,level_up" with "{\"lv\":3}" calls
	 * AdjustTrack("level_up", {lv:3}).
	 */
	public static void Track(String name, String eventMap){
		JSONObject paraJson ;
		
		// Only arr[0] and arr[1] are read, so in the prefixed branches "adjust,a,b" is reported as
		// event "a" and "b" is dropped.
		String[] arr = name.split(",");

		if(arr[0].equals("reyun"))
		{
			 // register and login have dedicated calls; every other reyun event is passed with a
			 // null map, so eventMap is never parsed for this prefix.
			 if(arr[1].equals("register"))
		      {
		    	 SDKUtil.ReyunTrackingioRegister();
			  }
			 else if(arr[1].equals("login"))
		      {
		    	 SDKUtil.ReyunTrackingioLogin();
			  }
			 else
			 {
				 SDKUtil.ReyunTracking(arr[1],null);
			 }
			 
			 return;
		}
		else if(arr[0].equals("adjust"))
		{
			 // Starting from an empty object means a null, empty or malformed eventMap still
			 // reports the event, just without parameters.
			 paraJson = new JSONObject();
			 try {
		            if (!TextUtils.isEmpty(eventMap)) {
		            	paraJson = new JSONObject(eventMap);
		            }
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
			 
		     SDKUtil.AdjustTrack(arr[1],paraJson);
        	 return;
    	}
		else if(arr[0].equals("ltv"))
		{
			// Only the "ecpm" subtype is handled here; any other "ltv,..." name skips this block
			// and reaches the generic SDKUtil.Track at the end with its full name.
			if(arr[1].equals("ecpm"))
     		{
	        	paraJson = new JSONObject();
	        	String lifetime = "";
	        	String value = "";
				try {
			         if (!TextUtils.isEmpty(eventMap)) {
			        	 paraJson = new JSONObject(eventMap);
		             }
		             // getString throws when a key is missing, which leaves the remaining values
		             // as empty strings, and LTVEvent is still called; for example
		             // {"lifetime":"7"} gives LTVEvent("7", "").
		             lifetime = paraJson.getString("lifetime");
		             value = paraJson.getString("value");
			    } catch (JSONException e) {
			            e.printStackTrace();
			    }
			    SDKUtil.LTVEvent(lifetime, value);
	        	return;
     		}
		}
		else if(arr[0].equals("af"))
		{	
	        // eventMap is not used for this prefix, and the broad catch logs and swallows any
	        // exception from AfLogEvent.
	        try{ 
	             SDKUtil.AfLogEvent(arr[1]);
	        }catch(Exception e){
	            e.printStackTrace();
	        }
			return;
		}
		else if(arr[0].equals("wa"))
		{
			paraJson = new JSONObject();
			 try {
		            if (!TextUtils.isEmpty(eventMap)) {
		            	paraJson = new JSONObject(eventMap);
		            }
		            // Here the call sits inside the try, so unlike the adjust branch a malformed
		            // eventMap skips the event instead of sending it with no parameters.
		            SDKUtil.WarriorEvent(arr[1], paraJson);
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
	      	 return;
	    }
		
		// Fallback for unrecognised prefixes and for "ltv" names other than ecpm; the unsplit name
		// is forwarded.
		paraJson = new JSONObject();
		 try {
	            if (!TextUtils.isEmpty(eventMap)) {
	            	paraJson = new JSONObject(eventMap);
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
		 SDKUtil.Track(name, paraJson);
	}

	public static void PlayVideo(String puid, String rewardName)	{
	}
	
	public static void PlayRewardAd(String puid)	{
		SDKUtil.PlayRewardAd(puid);
	}

	public static void PlayInterAd()	{
		SDKUtil.PlayInterAd();
	}
    
    public static void PlayBannerAd()	{
		SDKUtil.PlayBannerAd();
	}
		
	public static void userEnterGame()
	{
	}
	
	//jump to QQ
	public static void JumpQQGroup(String key)	{
	  Intent intent = new Intent();
	  // key is appended as is after the already percent-encoded k= parameter, with no escaping of
	  // its own.
	  intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D"+key));
	  try {
	      // startActivity throws when no installed app handles this scheme; the catch turns that
	      // into a "no_install_qq" message for the game.
	      safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(m_unityActivity, intent);  // 此处为UnityAcitity或者Activity
	  } catch (Exception e) {
		UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", "no_install_qq");
	  }
	}

	public static void InitWechat()	{
	  // Passes the activity stored by the constructor, so a call before any instance exists hands
	  // WXEntry null.
	  WXEntry.Init(m_unityActivity);
	}

	public static void WechatLogin()	{
		WXEntry.WechatLogin();
	}
	
	public static void WechatPay(String appId,String partnerId,String prepayId,String sign,String nonceStr,String timeStamp)	{
	  WXEntry.WechatPay(appId,partnerId,prepayId,sign,nonceStr,timeStamp);
	}
	
	public static void WechatShare(String scene, String url,String title,String descript)
	{
		WXEntry.Share(scene, url,title,descript);
	}
	      
	public static void AntiAddiction(String userName ,String time)	{
		SDKUtil.AntiAddiction(userName,time);
	}
	
	public static boolean WechatExist()	{
		// GetWxAPI creates and registers the API on first use, so this check can also perform that
		// registration.
		return WXEntry.GetWxAPI().isWXAppInstalled();
    }

	public static void FaceBookLogin()	{
		WXEntry.FaceBookLogin();
    }

	public static void add()	{
	}

	public static void VideoLists()	{
	}

	//----------------------------------[SDK]----------------------------------------------
	
	//Pull product information list
    public static void pullProductInfoList(String productIdList) {
        SDKUtil.pullProductInfoList(productIdList);
    }

    //Initiate purchase request
    public static void purchase(String productId, String uid, String zid, String orderId, String customInfo) {
        // uid and zid must be numeric text, for example "1024" becomes 1024.0; otherwise
        // Double.valueOf throws NumberFormatException before the purchase starts.
        SDKUtil.purchase(productId, Double.valueOf(uid), Double.valueOf(zid), orderId, customInfo);
    }

    // query country code
    public static String getCountryCode() {
        return SDKUtil.getCountryCode();
    }

    // Inquiry order
    public static void queryOrder(String fromType) {
        // fromType must parse as an int.
        SDKUtil.queryOrder(Integer.parseInt(fromType));
    }

    // Delivered successfully
    public static void deliveredSuccess(String paySerialNumber) {
    }

    // Replenishment orders
    public static void replenishOrder(String serialId, String productId, String orderId, String fromType) {
        // fromType must parse as an int, for example "0" or "1".
        SDKUtil.replenishOrder(serialId, productId, orderId, Integer.parseInt(fromType));
    }

    //Send feedback mail
    public static void SendFeedbackMail(String userId){
        SDKUtil.SendFeedbackMail(userId);
    }
    
    //System login
    public static void WarriorApiLogin(String loginType)
    {
    	SDKUtil.WarriorApiLogin(loginType);
    }
    public static void WarriorApiBind(String bindType)
    {
    	SDKUtil.WarriorApiBind(bindType);
    }
    
    public static void WarriorApiGetNotice(String language,String version)
    {
    	SDKUtil.WarriorApiGetNotice(language,version);
    }
    
    public static void WarriorApiRequestActivityData(String userId,String appVersion,String language)
  	{
    	SDKUtil.WarriorApiRequestActivityData(userId,appVersion,language);
  	}
    
    public static void StoreReview()
    {
    	SDKUtil.StoreReview();
    }
    
    public static void WarriorSDKAPI(String action)
    {
    	SDKUtil.WarriorSDKAPI(action);
    }
    
    public static void LeyoHKApiLogin()
    {
    	SDKUtil.LeyoHKApiLogin();
    }

    // ResetShowRewardAd
    public static void ResetShowRewardAd(){
    	SDKUtil.ResetShowRewardAd();
	}
	
	//Check if notify enabled setting
	public static boolean CheckNotifyEnabled(){
		  // Android 8.0 (API 26) and newer use the NotificationManager path, older versions the
		  // AppOpsManager path; both work on the stored activity's application context.
		  boolean status=false;
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
		  {
		      status = isEnableV26(m_unityActivity.getApplicationContext());
		  }
		  else
		  {
			  status = isEnabledV19(m_unityActivity.getApplicationContext());
		  } 
		  return status;
	}	
	
	//show notify enable setting page
	public static void ShowApplicationSetting(){
		// From Android 8.0 the app's general details page is opened with FLAG_ACTIVITY_NEW_TASK;
		// older versions open the notification settings page, which takes the app_package and
		// app_uid extras.
		Intent intent = new Intent();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", m_unityActivity.getPackageName(), null)); 
		} 
		else { 
			intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS"); 
			intent.putExtra("app_package", m_unityActivity.getPackageName());
			intent.putExtra("app_uid", m_unityActivity.getApplicationInfo().uid); 
		} 
		safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(m_unityActivity, intent);  // 此处为UnityAcitity或者Activity
	}
	
	/**
	 * Reads the OP_POST_NOTIFICATION constant and calls checkOpNoThrow by reflection, counting
	 * only MODE_ALLOWED as enabled; any reflective failure is logged and reported as false,
	 * meaning disabled.
	 */
	private static boolean isEnabledV19(Context context) {
		AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		ApplicationInfo appInfo = context.getApplicationInfo();
		String pkg = context.getApplicationContext().getPackageName();
		int uid = appInfo.uid;
		Class appOpsClass = null;
		
		try {
			appOpsClass = Class.forName(AppOpsManager.class.getName());
			Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
					String.class);
			Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
			// The field is static, so the object passed to get is ignored.
			int value = (int) opPostNotificationValue.get(Integer.class);
			return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return false;
	}	
	
	/**
	 * Gets the internal service object from NotificationManager's getService and asks it
	 * areNotificationsEnabledForPackage(pkg, uid) by reflection. Any failure along the way, such
	 * as the method being absent or access refused, yields true, the opposite default to the
	 * pre-8.0 path.
	 */
	private static boolean isEnableV26(Context context) {
		boolean flag = true;

		ApplicationInfo info = context.getApplicationInfo();
		String pkg = context.getApplicationContext().getPackageName();
		int uid = info.uid;

		try {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Method getService = notificationManager.getClass().getDeclaredMethod("getService");
			getService.setAccessible(true);

			Object iNotificationManager = getService.invoke(notificationManager);
			Method areNotificationsEnabledForPackage
					= iNotificationManager.getClass().getDeclaredMethod(
					"areNotificationsEnabledForPackage",
					String.class,
					int.class
			);
			areNotificationsEnabledForPackage.setAccessible(true);
			flag = (boolean) areNotificationsEnabledForPackage.invoke(
					iNotificationManager,
					pkg,
					uid
			);
		} catch (Exception e) {
			flag = true;
		}
		
		return flag;
	}
	
	public static void AndroidExitGame(String title,String message,String sure,String cancel){
		// Unity calls from its game thread; the dialog needs the UI thread's looper.
		m_unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    // The title, message and button labels are used exactly as the caller passed them, and
		    // the anonymous listeners read them directly.
		    new AlertDialog.Builder(m_unityActivity).setMessage(message).setTitle(title).setPositiveButton(sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					    dialog.dismiss();
					    // Confirming dismisses the dialog and then ends the whole process with
					    // exit code 0; the negative button only closes the dialog.
					    System.exit(0);
					}
			
				}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
			
				}).create().show();
			}
		});
	}	
	
    public static void setUserProperties(String jsonProperties, String type) {
        SDKUtil.setUserProperties(jsonProperties, type);
    }

    public static void requestGiftPackData(String userId, String version, String language) {
        SDKUtil.requestGiftPackData(userId, version, language);
    }

    public static void getNotificationState() {
        SDKUtil.getNotificationState();
    }
    
    public static boolean isBindGoogle() {
    	return SDKUtil.isBindGoogle();
    }

    public static boolean isBindFacebook() {
    	return SDKUtil.isBindFacebook();
    }
    
    public static boolean WarriorPrivacySettingsButtonEnable()
    {
    	return WarriorGoogleUMP.getInstance().isPrivacySettingsButtonEnabled();
    }

    public static void startVibrate() {
    	SDKUtil.startVibrate();
    }

    public static void ShowPrivacyUpdateOption() {
    	WarriorGoogleUMP.getInstance().showPrivacyOption();
    }

    public static String getCountryCodeAnalysis() {
        return SDKUtil.getCountryCodeAnalysis();
    }

    /**
     * Logs a fixed trace line, does nothing for a null intent, and otherwise starts the activity;
     * exceptions from startActivity reach the caller, which is why JumpQQGroup wraps its call in a
     * try.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
