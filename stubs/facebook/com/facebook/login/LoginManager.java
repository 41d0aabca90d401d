// Stand-in for the Facebook SDK (not served): login opens the stand-in FacebookActivity for result
// (request code 64206); the CallbackManager hands its answer to the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    private static final long SIXTY_DAYS_MS = 60L * 24 * 3600 * 1000;

    private static LoginManager s_Inst;

    public static synchronized LoginManager getInstance() {
        if (s_Inst == null) {
            s_Inst = new LoginManager();
        }
        return s_Inst;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            String userId = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_USER_ID);
            if (resultCode == Activity.RESULT_OK && userId != null) {
                // The token and its expiry are made up here, sixty days ahead; the Facebook SDK
                // takes both from the login response.
                AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN), userId,
                        new Date(System.currentTimeMillis() + SIXTY_DAYS_MS));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("Login failed, result code " + resultCode));
            }
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putExtra(FacebookActivity.EXTRA_CALLER, activity.getPackageName())
                .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        // Clears only the access token; the Facebook SDK's logOut also clears the current profile
        // and authentication token.
        AccessToken.setCurrentAccessToken(null);
    }
}
