package com.vellalia.sdk.fb;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.vellalia.sdk.FBLoginResultCallback;

public class FbUtil {

    private static String TAG = "system.out";


    private static Activity mActivity;

    private static String userId;

    private static final int TIP = 0;

    /**
     * Only TIP messages are handled. The toast reads mActivity, so initSDK or fbLogin must have
     * stored an activity before one arrives.
     */
    private static Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == TIP) {
                Toast.makeText(mActivity, "userId: " + userId, Toast.LENGTH_LONG).show();
            }
        }
    };


    public static void initSDK(Activity activity) {
        mActivity = activity;
    }

    public static void fbLogin(Activity activity, FBLoginResultCallback callback) {
        mActivity = activity;
    }

}
