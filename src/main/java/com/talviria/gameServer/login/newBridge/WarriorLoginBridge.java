/*
 * Runs game server login and third-party account binding. login reads the device id from
 * WarriorTouristLogin and the cached server user id from shared preferences, then sends both to
 * WarriorGameServerLogin; on success the returned server user id overwrites that cache, so the
 * next login sends it. bindThirdAccount first signs in with Facebook or Google, then sends the
 * provider's account id, the cached user id and the device id to the server bind call, which on
 * success also overwrites the cached user id. Both paths report each stage to WarriorAnalytics.
 * Both also store their activity in a field, and replies later use that field to reach
 * preferences.
 */
package com.talviria.gameServer.login.newBridge;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.talviria.gameServer.core.WarriorGameServer;
import com.talviria.gameServer.login.WarriorGameServerLogin;
import com.talviria.gameServer.login.WarriorGameServerLoginCallback;
import com.talviria.gameServer.login.bridge.WarriorLoginUnifyResult;
import com.talviria.gameServer.login.thirdPartyLogin.WarriorFBLoginResult;
import com.talviria.gameServer.login.thirdPartyLogin.WarriorFacebookLogin;
import com.talviria.gameServer.login.thirdPartyLogin.WarriorGoogleLogin;
import com.talviria.gameServer.login.thirdPartyLogin.WarriorLoginCallBack;
import com.talviria.gameServer.login.thirdPartyLogin.WarriorTouristLogin;
import com.talviria.warriorAnalytics.WarriorAnalytics;
import com.talviria.warriorAnalytics.WarriorThinkingAnalytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WarriorLoginBridge {
	private static final String TAG = "WarriorLoginBridge";

	/**
	 * Creates the shared instance on first call, so every caller shares the callback and activity
	 * fields below.
	 */
	public static WarriorLoginBridge getInstance() {
		if(m_Inst == null) {
			m_Inst = new WarriorLoginBridge();
		}
		return m_Inst;
	}
	
	/**
	 * On first run the cache returns an empty string, and that empty user id is both logged and
	 * sent to the server.
	 */
	public void login(Activity act, WarriorLoginCallBack<WarriorLoginUnifyResult> callback) {
		m_WarriorLoginCallback = callback;
		m_BindActivity = act;
		
		String deviceId = WarriorTouristLogin.getInstance().getAndroidId(act);
		String userId = getLocalCacheUserId(act);
		// Logged before the request with an empty reason and zero elapsed time.
		event2WarriorAnalytics(11, userId, "", 0);
		loginGameServer(userId, deviceId);
	}

	/**
	 * The call fails with "1000" before any sign-in unless WarriorGameServer reports its dynamic
	 * request finished. The type match is exact and case-sensitive, so any value other than
	 * "facebook" or "google" fails with "1001".
	 */
	public void bindThirdAccount(Activity act, String accountType, WarriorBindThridAccountCallback<WarriorBindAccountResult> callback) {
		m_BindActivity = act;
		
		if(WarriorGameServer.getInstance().isRequestDynamicFinish() == false) {
			callback.onFailed("1000");
			return;
		}
		
		// 用第三方账号绑定到当前账号
		final String _deviceId = WarriorTouristLogin.getInstance().getAndroidId(act);
		// These values are read before the provider sign-in starts, so the bind uses the user id
		// that was cached when this call was made.
		final String _userId = getLocalCacheUserId(act);
		eventBindAccount(11, accountType, "", "");
		
		if(accountType.equals("facebook")) {
			WarriorFacebookLogin.getInstance().login(act, new WarriorLoginCallBack<WarriorFBLoginResult>() {

				@Override
				public void onSuccess(WarriorFBLoginResult ret) {
					// The Facebook id is stored as an analytics user property before the bind
					// request is sent.
					String userId = ret.getUserId();
					eventFacebookId2ThinkingData(userId);
					eventBindAccount(12, "facebook", ret.getUserId(), "");
					bindAccount(_userId, _deviceId, accountType, userId, callback);
				}

				@Override
				public void onFailed(String msg) {
					eventBindAccount(13, "facebook", "", msg);
					callback.onFailed(msg);
				}
			});
		} else if(accountType.equals("google")) {
			// The Google callback receives the account id. WarriorGoogleLogin sets its mail info
			// just before calling onSuccess, so getMailInfo here returns this sign-in's email.
			WarriorGoogleLogin.getInstance().login(act, new WarriorLoginCallBack<String>() {
				@Override
				public void onSuccess(String ret) {
					eventBindAccount(12, "google", ret, WarriorGoogleLogin.getInstance().getMailInfo());
					bindAccount(_userId, _deviceId, accountType, ret, callback);
				}
				
				@Override
				public void onFailed(String msg) {
					eventBindAccount(13, "google", "", msg);
					callback.onFailed(msg);
				}
			});
		} else {
			// Unknown types are logged with result -1, which is apart from the 1 and 0 that the
			// bind reply logs.
			eventBindAccount(EVENT_BIND_ACCOUNT_RESULT_OTHER_ERROR, accountType, "", "非法账号类型");
			callback.onFailed("1001");
		}
	}
	
	private void loginGameServer(String userId, String deviceId) {
		// Start time for the elapsed time in the reply events. For example, a start at 1000 ms and
		// a reply at 1350 ms log a delta of 350.
		final long _curTime = System.currentTimeMillis();
		// Each request answers the caller that made it, even when a later login replaces the field.
		final WarriorLoginCallBack<WarriorLoginUnifyResult> _callback = m_WarriorLoginCallback;
		
		WarriorGameServerLogin.getInstance().loginWithUserId(userId, deviceId, new WarriorGameServerLoginCallback() {
			
			@Override
			public void onSuccess(String serverUserId, String uuid,
					String loginTime) {
				event2WarriorAnalytics(EVENT_LOGIN_RESULT_SUCCESS, serverUserId, "", System.currentTimeMillis()-_curTime);
				// Uses whatever activity is in the field when the reply arrives, which a later
				// login or bind call may have replaced.
				saveUserIdToLocalCache(m_BindActivity, serverUserId);
				
				WarriorLoginUnifyResult ret = new WarriorLoginUnifyResult(serverUserId, uuid, loginTime);
				_callback.onSuccess(ret);

				eventUserId2ThinkingData(serverUserId);
				
				// Drops the stored callback once this request has answered.
				m_WarriorLoginCallback = null;
			}
			
			@Override
			public void onFailed(String msg) {
				// The failure event logs the user id that was sent, which may be empty, because no
				// server id exists here.
				WarriorLoginBridge.this.event2WarriorAnalytics(EVENT_LOGIN_RESULT_FAILED, userId, msg, System.currentTimeMillis()-_curTime);
				Log.e(TAG, "登录失败:"+msg);
				_callback.onFailed(msg);
				m_WarriorLoginCallback = null;
			}
		});
	}
	
	/**
	 * Sends one "login" event. deltaTime is in milliseconds, and login passes 0 for the event it
	 * logs before the request.
	 */
	public void event2WarriorAnalytics(int loginResult, String userId, String reason, long deltaTime) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("login_result", loginResult);
		params.put("login_user_id", userId);
		params.put("login_reason", reason);
		params.put("login_deltatime", deltaTime);
		WarriorAnalytics.getInstance().event("login", params);
	}
	
	/**
	 * Sets the server user id as an analytics user property. A JSON error is only logged, and
	 * login has already succeeded by then.
	 */
	public void eventUserId2ThinkingData(String userId) {
		try {
			JSONObject properties = new JSONObject();
			properties.put("warrior_game_server_user_id", userId);
			WarriorThinkingAnalytics.getInstance().setUserProperties("set", properties);
		}
		catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * Same as above but for the Facebook id; failures are only logged.
	 */
	public void eventFacebookId2ThinkingData(String userId) {
		try {
			JSONObject properties = new JSONObject();
			properties.put("warrior_facebook_user_id", userId);
			WarriorThinkingAnalytics.getInstance().setUserProperties("set", properties);
		}
		catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * Sends one "bind_account" event. "other" carries the failure message, the Google email, or is
	 * empty.
	 */
	public void eventBindAccount(int result, String accountType, String accountId, String other) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("result", result);
		params.put("other_info", other);
		params.put("account_type", accountType);		
		params.put("account_id", accountId);
		WarriorAnalytics.getInstance().event("bind_account", params);
	}
	
	/**
	 * On success the cached user id is overwritten with the server user id from the reply, so
	 * later logins send the bound account's id.
	 */
	private void bindAccount(String userId, String deviceId, String accountType, String accountId, WarriorBindThridAccountCallback<WarriorBindAccountResult> callback) {
		WarriorGameServerLogin.getInstance().bindThirdAccount(userId, deviceId, accountType, accountId, new WarriorBindThridAccountCallback<WarriorBindAccountResult>() {
			
			@Override
			public void onSuccess(WarriorBindAccountResult ret) {
				saveUserIdToLocalCache(m_BindActivity, ret.getServerUserId());
				eventBindAccount(EVENT_BIND_ACCOUNT_RESULT_SUCCESS, accountType, accountId, "");
				callback.onSuccess(ret);
			}
			
			@Override
			public void onFailed(String msg) {
				eventBindAccount(EVENT_BIND_ACCOUNT_RESULT_FAILED, accountType, accountId, msg);
				callback.onFailed(msg);
			}
		});
	}

	private void saveUserIdToLocalCache(Activity act, String userId) {
		SharedPreferences preferences = act.getSharedPreferences("WarriorLoginPref", act.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("warrior_server_user_id", userId);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a read right after sees the new id.
		editor.apply();
	}
	
	private String getLocalCacheUserId(Activity act) {
		SharedPreferences preferences = act.getSharedPreferences("WarriorLoginPref", act.MODE_PRIVATE);  
		// Returns "" when nothing has been saved yet.
		return preferences.getString("warrior_server_user_id", "");
	}

	/**
	 * Set by login and read by the reply callback captured when the request started.
	 */
	private WarriorLoginCallBack<WarriorLoginUnifyResult> m_WarriorLoginCallback;
	private Activity m_BindActivity;
	
	private static WarriorLoginBridge m_Inst = null;
	
	/**
	 * Login and bind share 1 for success and 0 for failure; -1 is used only for an unknown bind
	 * account type.
	 */
	static final int EVENT_LOGIN_RESULT_SUCCESS = 1;
	static final int EVENT_LOGIN_RESULT_FAILED = 0;
	static final int EVENT_BIND_ACCOUNT_RESULT_SUCCESS = 1;
	static final int EVENT_BIND_ACCOUNT_RESULT_FAILED = 0;
	static final int EVENT_BIND_ACCOUNT_RESULT_OTHER_ERROR = -1;	
}
