// Stand-in for the WeChat Open SDK (not served): WeChat's answer, carried in intent extras
// (toBundle writes them, fromBundle reads them back).
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public static final String KEY_TYPE = "wx.resp.type";

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt("wx.resp.errCode", errCode);
        bundle.putString("wx.resp.errStr", errStr);
        bundle.putString("wx.resp.transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("wx.resp.errCode");
        errStr = bundle.getString("wx.resp.errStr");
        transaction = bundle.getString("wx.resp.transaction");
    }
}
