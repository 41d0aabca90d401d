// Stand-in for the WeChat Open SDK (not served): WeChat is not installed; requests are kept so that
// a test can read them; handleIntent rebuilds WeChat's answer from the intent extras.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {
    /** Every request sent, in order. */
    public static final List<BaseReq> sentRequests = Collections.synchronizedList(new ArrayList<BaseReq>());
    /** The app id last given to registerApp. */
    public static volatile String registeredAppId;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always false here, whatever the device has installed, unlike the WeChat SDK,
                // which checks for WeChat.
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Only records the request and returns true, unlike the WeChat SDK, which hands
                // the request to WeChat.
                sentRequests.add(req);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                BaseResp resp = extras == null ? null : newResp(extras.getInt(BaseResp.KEY_TYPE));
                if (resp == null) {
                    return false;
                }
                resp.fromBundle(extras);
                handler.onResp(resp);
                return true;
            }
        };
    }

    private static BaseResp newResp(int type) {
        switch (type) {
            case ConstantsAPI.COMMAND_SENDAUTH: return new SendAuth.Resp();
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: return new SendMessageToWX.Resp();
            case ConstantsAPI.COMMAND_PAY_BY_WX: return new PayResp();
            default: return null;
        }
    }
}
