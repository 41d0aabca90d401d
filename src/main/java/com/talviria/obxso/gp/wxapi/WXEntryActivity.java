/*
 * WeChat hands its results to this activity: onCreate and onNewIntent pass the incoming intent to
 * WXEntry's API object, which calls back onReq or onResp here. Only a successful response is
 * passed on: a login with its code, and a pay or a share as a bare success. Any failure or other
 * type is dropped, and both callbacks finish the activity at once.
 */
package com.talviria.obxso.gp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pellavio.wechat.WXEntry;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat opens this screen with its answer to a login, pay or share request; a successful
 * answer is handed to WXEntry, which tells Unity.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXEntry.GetWxAPI().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		WXEntry.GetWxAPI().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
				// A SENDAUTH response is a SendAuth.Resp, so the cast holds.
				WXEntry.LoginCallback(((SendAuth.Resp) resp).code);
			} else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
				WXEntry.OnPaySucc();
			} else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
				WXEntry.OnShareSucc();
			}
		}
		finish();
	}
}
