/*
 * Signs in with Google and reports the account id through a stored callback. login asks for the id
 * and email, stores the callback, signs the client out and launches the sign-in intent with
 * RC_SIGN_IN. The host must forward onActivityResult. With that request code, cancel reports
 * "1004", OK goes to handleSignInResult, and any other result code reports "1002".
 * handleSignInResult records the email as an analytics property and in the mail info field, then
 * passes the account id; a null account or an ApiException reports "13". The callback is cleared
 * after each handled result, so each login answers once.
 */
package com.talviria.gameServer.login.thirdPartyLogin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;
import com.talviria.core.WarriorGame;
import com.talviria.warriorAnalytics.WarriorThinkingAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class WarriorGoogleLogin {
	private static WarriorGoogleLogin m_Inst = null;
	private static final String TAG = "WarriorGoogleLogin";

	/**
	 * Matched against the request code in onActivityResult; results with other codes are ignored.
	 */
	private static final int RC_SIGN_IN = 233333;	
	
	private boolean m_IsInited = false;
	
	/**
	 * Holds only the latest login's callback; a second login before the result replaces the first.
	 */
	private WarriorLoginCallBack<String> m_loginCallback = null;	
	/**
	 * Email of the last successful sign-in; stays "" until one succeeds.
	 */
	private String m_MailInfo = "";
	
	public String getMailInfo() {
		return m_MailInfo;
	}
	
	public static WarriorGoogleLogin getInstance() {
		if(m_Inst == null) {
			m_Inst = new WarriorGoogleLogin();
		}
		return m_Inst;
	}
		
	public void login(Activity activity, WarriorLoginCallBack<String> callback) {
		GoogleSignInOptions googleSignOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestId()
				.requestEmail()
				.build();
		
		m_loginCallback = callback;		

		GoogleSignInClient googleSignClient = GoogleSignIn.getClient(activity, googleSignOptions);
		// Clears the previously signed-in account before building the intent.
		googleSignClient.signOut();
		Intent signInIntent = googleSignClient.getSignInIntent();
		// The helper skips the launch when the intent is null, and then no result ever arrives.
		safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity, signInIntent, RC_SIGN_IN);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_SIGN_IN) {
			Log.e(TAG, "resultCode : " + resultCode);
			if(resultCode == Activity.RESULT_CANCELED) {
				if(m_loginCallback != null){
					m_loginCallback.onFailed("1004");//cancel
				}
				Log.e(TAG, "onActivityResult: sign cancel");
			} else if (resultCode == Activity.RESULT_OK) {
				// The Task returned from this call is always completed, no need to attach
				// a listener.
				Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
				handleSignInResult(task);
			} else {
				if(m_loginCallback != null){
					m_loginCallback.onFailed("1002");//error
				}
				Log.e(TAG, "onActivityResult: sign failed");
			}
			// Cleared after the cancel and error branches as well. handleSignInResult also clears
			// it.
			m_loginCallback = null;
		}
	}

	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
		try {
			// getResult throws ApiException when the task failed; the catch below turns that into
			// "13".
			GoogleSignInAccount googleAccount = completedTask.getResult(ApiException.class);
			if(googleAccount != null){
				// With no pending callback, the email is neither recorded nor stored in the mail
				// info field.
				if(m_loginCallback != null){
					try {
						JSONObject properties = new JSONObject();
						properties.put("account_email", googleAccount.getEmail());
						WarriorThinkingAnalytics.getInstance().setUserProperties("set", properties);
					}
					catch (JSONException e) {
						Log.e(TAG, e.getMessage());
					}	
					
					if(WarriorGame.getInstance().getDebugMode()) {
						Log.e(TAG, "google accounId:"+ googleAccount.getId());
					}
					// Set before onSuccess so a caller reading getMailInfo inside the callback
					// gets this sign-in's email.
					m_MailInfo = googleAccount.getEmail();
					m_loginCallback.onSuccess(googleAccount.getId());
				}
			} else {
				if(m_loginCallback != null){
					m_loginCallback.onFailed("13");
				}
				Log.e(TAG, "handleSignInResult: account is null");
			}
			
			m_loginCallback = null;
		} catch (ApiException e) {
			Log.e(TAG, "signInResult:failed code=" + e.getStatusCode());
			if(m_loginCallback != null){
				m_loginCallback.onFailed("13");
			}
			m_loginCallback = null;
		}
	}
	
    /**
     * Logs a debug line through Logger. If the intent is null it returns without starting any
     * activity.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
