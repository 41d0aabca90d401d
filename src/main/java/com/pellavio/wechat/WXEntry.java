/*
 * Wraps the WeChat OpenSDK: Init stores the activity, GetWxAPI lazily creates and registers one
 * shared IWXAPI from it, and the login, pay and share methods build requests and send them through
 * that API. Init must run before GetWxAPI, Share or GetAppID is used, since all of them read the
 * stored activity. The OnPaySucc, OnShareSucc and LoginCallback methods report results to Unity as
 * JSON messages to "UGlobalGameObject"'s "OnAndroidMessage".
 */
package com.pellavio.wechat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;
import com.pellavio.unity.SDKUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntry
{
	public static Activity m_activity;
	public static void Init(Activity activity)
	{
		m_activity = activity;
	}
	//微信
	private static IWXAPI wxApi;
	public static IWXAPI GetWxAPI(){
	  // Built only once; a later Init with a different activity does not rebuild it, so it keeps
	  // the context it was created with.
	  if(wxApi == null){
	       wxApi = WXAPIFactory.createWXAPI(m_activity, null);
	       wxApi.registerApp(GetAppID());
	   }
	  return wxApi;
	}
   
	//Wechat Login
	public static void WechatLogin()
	{
	  final SendAuth.Req req = new SendAuth.Req();
	  req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact"; // 授权作用域，获取用户个人信息
	  req.state = "none";
	  WXEntry.GetWxAPI().sendReq(req);
	}
	
	//微信支付
	public static void WechatPay(String appId,String partnerid,String prepayid,String sign,String noncestr,String timestamp) {
	    PayReq request = new PayReq();
	    request.appId = appId;
	    request.partnerId = partnerid;
	    request.prepayId= prepayid;
	    // The package field is derived from the prepay id, so prepayid "wx123" gives
	    // "prepay_id=wx123".
	    request.packageValue = "prepay_id="+prepayid;
	    request.nonceStr= noncestr;
	    request.timeStamp= timestamp;
	    // The server's signature is sent exactly as given.
	    request.sign= sign;
	    WXEntry.GetWxAPI().sendReq(request);
	}
       
	//Wechat Share
	private static final int THUMB_SIZE = 150;
	public static void Share(String scene, String url,String title,String description) {
	    WXWebpageObject webpage = new WXWebpageObject();
	    webpage.webpageUrl = url;
	    WXMediaMessage msg = new WXMediaMessage(webpage);
	    msg.title = title;
	    msg.description = description;
	    // The app icon is scaled to a 150 by 150 thumbnail, and the full-size bitmap is recycled
	    // straight away because only the scaled copy is used afterwards.
	    Bitmap bmp = BitmapFactory.decodeResource(m_activity.getResources(), R.drawable.icon);
	    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
	    bmp.recycle();
	    msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
	    SendMessageToWX.Req req = new SendMessageToWX.Req();
	    req.transaction = buildTransaction("webpage");
	    req.message = msg;
	    // scene must be numeric text, or Integer.parseInt throws after the thumbnail has already
	    // been built.
	    req.scene = Integer.parseInt(scene);
	    WXEntry.GetWxAPI().sendReq(req);
	}
	private static String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, giving "webpage" followed by that
        // number, so requests get distinct transaction ids; a null type yields the bare time.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
	
	//微信支付回调
	public static void OnPaySucc()
	{
		JSONObject json = new JSONObject();
 	    try {
 	    	json.put("wechatPayComplete","true");
 		     UnityPlayer.UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//Wechat share callback
	public static void OnShareSucc()
	{
		JSONObject json = new JSONObject();
 	    try {
 	    	json.put("wechatShareComplete","true");
 		     UnityPlayer.UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void LoginCallback(String code)
	{
		JSONObject json = new JSONObject();
 	    try {
 	    	json.put("wechatLoginComplete","true");
 	    	// Concatenating with "" stores a null code as the text "null", whereas putting null
 	    	// itself would drop the key.
 	    	json.put("code",""+code);
 		    UnityPlayer.UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static String GetAppID()
	{
		  // The app id comes from string resources, so m_activity must already be set.
		  return m_activity.getString(R.string.wechat_app_id);
	}

	public static void FaceBookLogin() {
		SDKUtil.FaceBookLogin();
	}
}
