package com.pellavio.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.pellavio.leyo.MainActivity;
import com.talviria.obxso.gp.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WechatPrivacyTest {

    /** WeChat opens its screen with the answer, as the SDK writes it into the intent. */
    private static WXEntryActivity answer(MainActivity activity, BaseResp resp) {
        // The response writes its fields into a fresh bundle, the form the SDK reads back from an
        // intent, so the screen sees the same extras as when WeChat launches it.
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(activity, WXEntryActivity.class).putExtras(extras)).setup().get();
        // Settling after setup lets whatever the screen queued, such as its message to Unity, run
        // before the caller inspects messages.
        TestApp.settle();
        return screen;
    }

    @Test
    public void wechatRequestsAreBuilt() {
        MainActivity activity = TestApp.start();
        // sentRequests is static and keeps growing across tests; clearing it lets indexes 0, 1 and
        // 2 below match the three calls in order.
        WXAPIFactory.sentRequests.clear();

        // WechatExist() is expected to answer false here, yet the app id from the wechat_app_id
        // resource must already be registered.
        assertFalse(UnityActivityDelegate.WechatExist());
        assertEquals(activity.getString(com.unity3d.player.R.string.wechat_app_id), WXAPIFactory.registeredAppId);

        UnityActivityDelegate.WechatLogin();
        // Arguments in order: app id, partner id, prepay id, sign, nonce, timestamp; the fourth,
        // ABCDEF, ends up in pay.sign.
        UnityActivityDelegate.WechatPay("wxa1", "partner9", "wx2024", "ABCDEF", "n0nce", "1700000000");
        UnityActivityDelegate.WechatShare("0", "https://game.example/invite", "Join me", "A new level");
        TestApp.settle();

        assertEquals(3, WXAPIFactory.sentRequests.size());
        SendAuth.Req login = (SendAuth.Req) WXAPIFactory.sentRequests.get(0);
        assertEquals("snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact", login.scope);
        assertEquals("none", login.state);

        PayReq pay = (PayReq) WXAPIFactory.sentRequests.get(1);
        assertEquals("wxa1", pay.appId);
        assertEquals("partner9", pay.partnerId);
        assertEquals("wx2024", pay.prepayId);
        // packageValue is derived from the prepay id: wx2024 becomes prepay_id=wx2024.
        assertEquals("prepay_id=wx2024", pay.packageValue);
        assertEquals("n0nce", pay.nonceStr);
        assertEquals("1700000000", pay.timeStamp);
        assertEquals("ABCDEF", pay.sign);

        SendMessageToWX.Req share = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(2);
        assertEquals(0, share.scene);
        // The transaction must be "webpage" followed by digits; the actual value is the failure
        // message.
        assertTrue(share.transaction, share.transaction.matches("webpage\\d+"));
        assertEquals("https://game.example/invite", ((WXWebpageObject) share.message.mediaObject).webpageUrl);
        assertEquals("Join me", share.message.title);
        assertEquals("A new level", share.message.description);
        // No image is passed to WechatShare, yet a non-empty thumbnail is still expected.
        assertTrue(share.message.thumbData.length > 0);
    }

    @Test
    public void wechatAnswersReachUnity() {
        MainActivity activity = TestApp.start();

        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "061AbCd";
        assertTrue(answer(activity, login).isFinishing());
        answer(activity, new PayResp());
        answer(activity, new SendMessageToWX.Resp());

        List<String> got = TestApp.messages();
        // Only the last three messages are compared, since start() may already have sent others;
        // their order follows the three answers.
        assertEquals(List.of("{\"wechatLoginComplete\":\"true\",\"code\":\"061AbCd\"}",
                "{\"wechatPayComplete\":\"true\"}", "{\"wechatShareComplete\":\"true\"}"),
                got.subList(got.size() - 3, got.size()));
    }

    @Test
    public void wechatCancelTellsUnityNothing() {
        MainActivity activity = TestApp.start();
        // The count before the answer is the baseline, so any message start() sent does not
        // matter.
        int before = TestApp.messages().size();

        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled answer still closes the screen but must add no message for Unity.
        assertTrue(answer(activity, cancelled).isFinishing());

        assertEquals(before, TestApp.messages().size());
    }

    /** The start asks UMP for consent; privacy options are required, so the button is on and shows the form. */
    @Test
    public void privacyOptionsAfterConsentRequest() {
        // thirdPartySharings is static and shared with other tests, so only the entries added
        // after this baseline are examined.
        int shared = Adjust.thirdPartySharings.size();
        TestApp.start();

        assertEquals(shared + 1, Adjust.thirdPartySharings.size());
        AdjustThirdPartySharing sharing = Adjust.thirdPartySharings.get(shared);
        assertEquals("1", sharing.granularOptions.get("google_dma").get("eea"));
        assertTrue(UnityActivityDelegate.WarriorPrivacySettingsButtonEnable());

        int shown = UserMessagingPlatform.privacyOptionsFormShown;
        UnityActivityDelegate.ShowPrivacyUpdateOption();
        TestApp.settle();
        // The privacy options form counter must rise by exactly one.
        assertEquals(shown + 1, UserMessagingPlatform.privacyOptionsFormShown);
    }

    /** Offline: a failed consent update, or a form that fails to load, still ends the flow with the Adjust sync. */
    @Test
    public void failedConsentUpdateOrFormLoadStillSharesToAdjust() {
        int shared = Adjust.thirdPartySharings.size();
        try {
            ConsentInformation.failUpdate = true;
            // With the consent update failing, start() must still add one Adjust sharing.
            TestApp.start();
            assertEquals(shared + 1, Adjust.thirdPartySharings.size());

            ConsentInformation.failUpdate = false;
            ConsentInformation.formRequired = true;
            UserMessagingPlatform.failFormLoad = true;
            TestApp.start();
            // The second start, with a form required but failing to load, adds one more, giving
            // baseline plus two.
            assertEquals(shared + 2, Adjust.thirdPartySharings.size());
        } finally {
            // The flags are static; resetting them even on failure keeps later tests in the same
            // JVM on the default path.
            ConsentInformation.failUpdate = false;
            ConsentInformation.formRequired = false;
            UserMessagingPlatform.failFormLoad = false;
        }
    }
}
