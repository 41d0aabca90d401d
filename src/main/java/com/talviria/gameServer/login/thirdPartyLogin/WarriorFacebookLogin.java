/*
 * Signs in with the Facebook SDK and reports through WarriorLoginCallBack. login creates a fresh
 * CallbackManager, shares it with WarriorFacebookInvite, registers the result callback, logs out
 * and starts a login with no read permissions. A result arrives only if the host activity forwards
 * onActivityResult here. Success passes the access token's user id, cancel passes "1004" and an
 * SDK error passes "1002".
 */
package com.talviria.gameServer.login.thirdPartyLogin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.talviria.invite.WarriorFacebookInvite;

import java.util.Arrays;

public class WarriorFacebookLogin {

	private static WarriorFacebookLogin m_Inst = null;
	private static final String TAG = "WarriorFacebookLogin";

	private CallbackManager m_CallbackMgr;
	private boolean m_IsInited = false;
	
	public static WarriorFacebookLogin getInstance() {
		if(m_Inst == null) {
			m_Inst = new WarriorFacebookLogin();
		}
		return m_Inst;
	}
	
	/**
	 * Does nothing until login has created a manager.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(null != m_CallbackMgr) {
			m_CallbackMgr.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void login(Activity activity, final WarriorLoginCallBack<WarriorFBLoginResult> callBack) {
		// Each login replaces the manager, and the invite helper gets the same new one.
		m_CallbackMgr = CallbackManager.Factory.create();
		WarriorFacebookInvite.getInstance().setCallbackManager(m_CallbackMgr);
		
		LoginManager.getInstance().registerCallback(m_CallbackMgr,
			new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					WarriorFBLoginResult result = new WarriorFBLoginResult(loginResult.getAccessToken().getUserId());
					callBack.onSuccess(result);
				}
				@Override
				public void onCancel() {
					callBack.onFailed("1004");
				}

				@Override
				public void onError(FacebookException error) {
					Log.e(TAG, error.getMessage());
					callBack.onFailed("1002");
				}
			
		});
		
		// Clears the current access token first, so a fresh sign-in is requested.
		LoginManager.getInstance().logOut();
		// Passes an empty permission list.
		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(new String[0]));
	}
	
	public boolean isLogged() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// True only for a token that exists and has not expired.
		boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
		return isLoggedIn;
	}
	
	/**
	 * Returns "" when isLogged is false.
	 */
	public String getUserId() {
		String userId = "";
		if(isLogged()) {
			userId = AccessToken.getCurrentAccessToken().getUserId();
		}
		return userId;
	}
}
