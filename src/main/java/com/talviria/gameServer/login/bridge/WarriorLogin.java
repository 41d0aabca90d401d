/*
 * Hands login and account binding on to WarriorLoginBridge and records, for each platform, whether
 * a bind succeeded. bindThirdAccount maps the numeric WarriorLoginType to the account type string
 * sent to the bridge. On success it sets the Facebook or Google flag and wraps the result with the
 * type. On failure it turns the bridge's code into a step for the caller. The flags are volatile
 * strings that outside code can also set through setGoogleBind and setFacebookBind.
 */
package com.talviria.gameServer.login.bridge;

import android.app.Activity;

import com.talviria.common.WarriorLoginType;
import com.talviria.gameServer.login.newBridge.WarriorBindThridAccountCallback;
import com.talviria.gameServer.login.newBridge.WarriorLoginBridge;
import com.talviria.gameServer.login.thirdPartyLogin.WarriorBindAccountCallback;
import com.talviria.gameServer.login.thirdPartyLogin.WarriorLoginCallBack;
import com.talviria.warriorAnalytics.WarriorAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * The login entry the game calls with a WarriorLoginType. Login and bind are done by
 * WarriorLoginBridge; this class keeps the bind states.
 */
public class WarriorLogin {
	private static WarriorLogin m_Inst = null;

	// Bind failures before the server request (sign-in, type, settings) are step 1, the server's are step 2.
	static final int BIND_STEP_SIGN_IN = 1;
	static final int BIND_STEP_SERVER = 2;

	/**
	 * "1" means bound. Any other value, including the starting "0", reads as not bound.
	 */
	private volatile String m_GoogleBind = "0";
	private volatile String m_FacebookBind = "0";

	public static synchronized WarriorLogin getInstance() {
		if(m_Inst == null) {
			m_Inst = new WarriorLogin();
		}
		return m_Inst;
	}

	public void login(Activity act, int loginType, WarriorLoginCallBack<WarriorLoginUnifyResult> callback) {
		WarriorLoginBridge.getInstance().login(act, callback);
	}

	public void bindThirdAccount(Activity act, final int loginType, final WarriorBindAccountCallback<WarriorBindAccountResult> callback) {
		// Types other than Facebook and Google go to the bridge as their number in text, so 5
		// becomes "5".
		String accountType = String.valueOf(loginType);
		if(loginType == WarriorLoginType.Facebook) {
			accountType = "facebook";
		} else if(loginType == WarriorLoginType.Google) {
			accountType = "google";
		}
		WarriorLoginBridge.getInstance().bindThirdAccount(act, accountType, new WarriorBindThridAccountCallback<com.talviria.gameServer.login.newBridge.WarriorBindAccountResult>() {
			@Override
			public void onSuccess(com.talviria.gameServer.login.newBridge.WarriorBindAccountResult result) {
				// Facebook sets the Facebook flag, and every other type sets the Google flag. The
				// flag is set before the caller is told of success.
				if(loginType == WarriorLoginType.Facebook) {
					setFacebookBind("1");
				} else {
					setGoogleBind("1");
				}
				callback.onSuccess(new WarriorBindAccountResult(result, loginType));
			}

			@Override
			public void onFailed(String code) {
				// Only code "1003" is reported as a server failure (step 2); every other code is
				// reported as step 1. The code itself is passed on unchanged.
				callback.onFailed(code.equals("1003") ? BIND_STEP_SERVER : BIND_STEP_SIGN_IN, code);
			}
		});
	}

	public void setGoogleBind(String googleBind) {
		m_GoogleBind = googleBind;
	}

	public void setFacebookBind(String facebookBind) {
		m_FacebookBind = facebookBind;
	}

	public boolean getGoogleBindState() {
		return "1".equals(m_GoogleBind);
	}

	public boolean getFacebookBindState() {
		return "1".equals(m_FacebookBind);
	}

	/**
	 * Same event as WarriorLoginBridge.event2WarriorAnalytics, for the login request that has no
	 * user id yet.
	 */
	public void event2WarriorAnalytics2(int loginResult, String reason) {
		// Sends only login_result and login_reason, under the event name "login".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("login_result", loginResult);
		params.put("login_reason", reason);
		WarriorAnalytics.getInstance().event("login", params);
	}
}
