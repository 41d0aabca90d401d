/*
 * Wraps a Facebook login: fbLogin stores the activity, starts login through WarriorFacebookLogin,
 * and on success saves the user id, passes it to the caller's callback, then posts a message so
 * the handler shows a toast with that id. Failures are only logged and never reach the callback.
 * The static activity and userId are shared between the login callback and the handler.
 */
package com.vellalia.sdk.fb;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.vellalia.sdk.FBLoginResultCallback;
import com.talviria.gameServer.login.thirdPartyLogin.WarriorFBLoginResult;
import com.talviria.gameServer.login.thirdPartyLogin.WarriorFacebookLogin;
import com.talviria.gameServer.login.thirdPartyLogin.WarriorLoginCallBack;

public class FbUtil {

    private static String TAG = "system.out";


    private static Activity mActivity;

    private static String userId;

    private static final int TIP = 0;

    private static Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == TIP) {
                // Reads the static userId and mActivity when the message is handled, so it shows
                // whatever the latest successful login stored.
                Toast.makeText(mActivity, "userId: " + userId, Toast.LENGTH_LONG).show();
            }
        }
    };


    public static void initSDK(Activity activity) {
        mActivity = activity;
    }

    public static void fbLogin(Activity activity, final FBLoginResultCallback callback) {
        mActivity = activity;
        WarriorFacebookLogin.getInstance().login(activity, new WarriorLoginCallBack<WarriorFBLoginResult>() {
            @Override
            public void onSuccess(WarriorFBLoginResult result) {
                userId = result.getUserId();
                callback.onLoginResult(userId);
                mHandler.sendEmptyMessage(TIP);
            }

            @Override
            public void onFailed(String code) {
                Log.e(TAG, "fbLogin failed: " + code);
            }
        });
    }

}
