/*
 * Drives the notice, activity data, gift pack, reward link, push token and mail collection paths
 * through UnityActivityDelegate and the SDK singletons against the in-process GameServer. Each
 * test starts the app with TestApp.start(), makes its calls, settles, and then reads either the
 * JSON messages Unity received, through unity(), or the records the server kept, holding the
 * server's monitor while reading or editing its lists. Failure paths are provoked by clearing a
 * server list or by breakList adding a null entry. Tests that clear UnityPlayer.messages do it so
 * that unity(), which returns the last match, cannot find an earlier reply.
 */
package com.talviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.adjust.sdk.Adjust;
import com.pellavio.leyo.MainActivity;
import com.pellavio.unity.TestApp;
import com.pellavio.unity.UnityActivityDelegate;
import com.talviria.adjust.WarriorAdjust;
import com.talviria.collect.WarriorMailInfoCollect;
import com.talviria.common.WarriorGameInfo;
import com.talviria.deepLink.WarriorDeepLink;
import com.talviria.deepLink.rewardLink.WarriorRewardLink;
import com.talviria.deepLink.rewardLink.WarriorRewardLinkListener;
import com.talviria.fcm.WarriorFCMService;
import com.unity3d.player.UnityPlayer;
import com.vellalia.sdk.QdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import gameserver.GameServer;

/** Notice, activity data, gift packs (jobs 17-19), reward link, push token and mail collection (27-29). */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /** The last message Unity got under key, or null. */
    private static JSONObject unity(String key) {
        // Stays null when no message carries the key, which the assertNull checks rely on.
        JSONObject found = null;
        for (String m : TestApp.messages()) {
            // Messages not starting with "{" are skipped before parsing; a later match replaces an
            // earlier one, so the newest reply wins.
            if (m.startsWith("{") && JSON.parseObject(m).containsKey(key)) {
                found = JSON.parseObject(m);
            }
        }
        return found;
    }

    /** The server's lists are read under its lock; a null entry makes its reply fail (HTTP 400). */
    private static void breakList(List<JSONObject> list) {
        // The monitor of the server instance that start() returns is taken so the edit cannot
        // interleave with a request being served.
        synchronized (GameServer.start()) {
            list.add(null);
        }
    }

    @Test
    public void noticeSendsTheFirstNoticeOfTheLanguage() {
        TestApp.start();
        UnityActivityDelegate.WarriorApiGetNotice("en", "1.2.7");
        TestApp.settle();

        JSONObject notice = unity("WarriorNoticeData").getJSONObject("WarriorNoticeData");
        assertEquals(301, notice.getIntValue("instanceID"));
        assertEquals("Welcome to version 1.2.7", notice.getString("title"));
        assertTrue(notice.getString("content").startsWith("New dungeon floors"));
    }

    @Test
    public void noticeNoneOrFailingGivesEmptyFieldsWithTheCode() {
        TestApp.start();
        List<String> replies = Collections.synchronizedList(new ArrayList<>());
        // QdSdk is called directly with a callback so the result code can be checked too; each
        // reply is stored as "code data".
        QdSdk.getInstance().WarriorApiGetNotice("ja", "1.2.7", (data, code) -> replies.add(code + " " + data));
        TestApp.settle();
        // The list is broken only after the first call, so the two replies show the two cases: no
        // notice for "ja", then a failing server.
        breakList(GameServer.start().notices);
        QdSdk.getInstance().WarriorApiGetNotice("en", "1.2.7", (data, code) -> replies.add(code + " " + data));
        TestApp.settle();

        String empty = "{\"WarriorNoticeData\":{\"instanceID\":\"\",\"title\":\"\",\"content\":\"\"}}";
        assertEquals(2, replies.size());
        // No notice for the language gives NoNotice; the broken list gives 1002.
        assertEquals("NoNotice", replies.get(0).split(" ")[0]);
        assertEquals("1002", replies.get(1).split(" ")[0]);
        for (String r : replies) {
            // The text after the first space is parsed and compared as JSON, so key order does not
            // matter; both replies must carry the same empty fields.
            assertEquals(JSON.parseObject(empty), JSON.parseObject(r.substring(r.indexOf(' ') + 1)));
        }
    }

    @Test
    public void activityDataSendsTheFirstActivityWithItsDuration() {
        TestApp.start();
        UnityActivityDelegate.WarriorApiRequestActivityData("US", "1.2.7", "1");
        TestApp.settle();

        JSONObject a = unity("WarriorActivityData").getJSONObject("WarriorActivityData");
        assertEquals(501, a.getIntValue("instanceID"));
        // The duration comes from the activity's instance_id reward; removing that reward below
        // turns it into 0.
        assertEquals(3600.0, a.getDoubleValue("duration"), 0);
        assertEquals("siege_spring", a.getString("instance_id"));
        assertEquals("Spring Siege", a.getString("activityName"));
        assertEquals("https://cdn.game-service.example/activity/spring_siege_bg.png", a.getString("backgroundImg"));
        // settlementTime is read as a long, since the value exceeds the int range.
        assertEquals(4102358400L, a.getLongValue("settlementTime"));
        // org.json writes the rewards map with its toString(), as on a device
        assertTrue(a.getString("content").contains("rank_1="));

        // Without an instance_id reward the activity still comes, with duration 0.
        synchronized (GameServer.start()) {
            GameServer.start().activities.get(0).getJSONArray("rewards").remove(0);
        }
        // Clearing the messages makes unity() return the reply to the second request rather than
        // the first.
        UnityPlayer.messages.clear();
        UnityActivityDelegate.WarriorApiRequestActivityData("US", "1.2.7", "1");
        TestApp.settle();
        a = unity("WarriorActivityData").getJSONObject("WarriorActivityData");
        assertEquals(501, a.getIntValue("instanceID"));
        assertEquals(0.0, a.getDoubleValue("duration"), 0);
        assertEquals("", a.getString("instance_id"));
    }

    @Test
    public void activityDataEmptyListSendsNothing() {
        TestApp.start();
        synchronized (GameServer.start()) {
            GameServer.start().activities.clear();
        }
        UnityActivityDelegate.WarriorApiRequestActivityData("US", "1.2.7", "1");
        TestApp.settle();

        // Null means no message with that key was sent at all, not one with an empty list.
        assertNull(unity("WarriorActivityData"));
    }

    @Test
    public void giftPacksReachUnityAndTheGroupTagGoesWithPurchaseEvents() {
        TestApp.start();
        UnityActivityDelegate.requestGiftPackData("7", "1.2.7", "en");
        TestApp.settle();

        JSONArray packs = unity("WarriorGiftPackData").getJSONArray("WarriorGiftPackData");
        assertEquals(1, packs.size()); // the winter pack is over
        JSONObject p = packs.getJSONObject(0);
        assertEquals(7001, p.getIntValue("gift_id"));
        assertEquals("pack_starter_199", p.getString("shop_id"));
        assertEquals("Starter Pack", p.getString("title_str"));
        assertEquals(JSON.parse("[{\"id\":\"gem\",\"count\":300},{\"id\":\"hero_ticket\",\"count\":2}]"), p.getJSONArray("items"));
        assertEquals(JSON.parse("[{\"type\":1,\"value\":\"5\",\"compareType\":2}]"), p.getJSONArray("open_conditions"));
        assertEquals(JSON.parse("[{\"sku_id\":\"pack_starter_step1_099\",\"items\":[{\"id\":\"gold\",\"count\":5000}]},"
                + "{\"sku_id\":\"pack_starter_step2_199\",\"items\":[{\"id\":\"gem\",\"count\":200}]}]"), p.getJSONArray("steps"));
        assertEquals(JSON.parse("[{\"index\":0,\"buy_num\":1,\"sku_id\":\"pack_starter_sub_099\",\"discount_rate\":\"50\","
                + "\"banner\":\"starter_banner\",\"pack_bg\":\"starter_pack_bg\",\"items_bg\":\"starter_items_bg\","
                + "\"product_bg\":\"starter_product_bg\",\"items\":[{\"id\":\"energy\",\"count\":60}]}]"), p.getJSONArray("sub_gift"));
        // The gift pack reply also sets the user tag that purchases report as group_tag.
        assertEquals("new_player", WarriorGameInfo.getInstance().getUserTag());

        UnityActivityDelegate.purchase("pack_starter_199", "1.99", "1.99", "USD", "order-1");
        TestApp.settle();
        List<String> tags = new ArrayList<>();
        synchronized (GameServer.start()) {
            // Every recorded purchase event is collected, under the server's lock, to check its
            // group_tag.
            for (GameServer.Record r : GameServer.start().events) {
                if (r.name.equals("purchase")) {
                    tags.add(r.properties.getString("group_tag"));
                }
            }
        }
        // At least one purchase must exist, otherwise the nCopies comparison would pass on an
        // empty list.
        assertTrue(tags.size() > 0);
        assertEquals(Collections.nCopies(tags.size(), "new_player"), tags);
    }

    @Test
    public void giftPacksEmptyOrFailingSendNothingAndKeepTheTag() {
        TestApp.start();
        UnityActivityDelegate.requestGiftPackData("7", "1.2.7", "en");
        TestApp.settle();
        // Cleared so the reply to the first, successful request cannot satisfy the null checks
        // below.
        UnityPlayer.messages.clear();
        GameServer server = GameServer.start();
        synchronized (server) {
            server.giftPacks.clear();
        }
        UnityActivityDelegate.requestGiftPackData("7", "1.2.7", "en");
        TestApp.settle();
        assertNull(unity("WarriorGiftPackData"));
        // The second failure mode, a server error from a null entry, must also send nothing.
        breakList(server.giftPacks);
        UnityActivityDelegate.requestGiftPackData("7", "1.2.7", "en");
        TestApp.settle();

        assertNull(unity("WarriorGiftPackData"));
        // The tag set by the first successful request survives both the empty and the failing
        // replies.
        assertEquals("new_player", WarriorGameInfo.getInstance().getUserTag());
    }

    /** Records the reward link's answers: "request <state> <data>" and "receive <state>". */
    private static List<String> rewardListener() {
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        WarriorRewardLink.getInstance().setListener(new WarriorRewardLinkListener() {
            @Override
            public void onRequestRewarded(int state, String data) {
                got.add("request " + state + " " + data);
            }

            @Override
            public void onGetRewared(int state) {
                got.add("receive " + state);
            }
        });
        return got;
    }

    private static Intent link(String host, String id) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("wapp://" + host + "/reward_link?id=" + id));
    }

    @Test
    public void rewardLinkFromTheLaunchIntentIsShownAndReceived() {
        MainActivity activity = TestApp.start();
        // Logging in first matters: the server records a received code under the login's user id,
        // checked at the end.
        UnityActivityDelegate.WarriorApiLogin("1");
        TestApp.settle();
        // The link goes on the launch intent before init(), which reads the activity's intent.
        activity.setIntent(link("wre.com.talviria.obxso.gp", "LINK-SPRING"));
        WarriorDeepLink.getInstance().init(activity);
        List<String> got = rewardListener();

        WarriorRewardLink.getInstance().requstReward();
        TestApp.settle();
        WarriorRewardLink.getInstance().getReward();
        TestApp.settle();

        assertEquals(2, got.size());
        assertTrue(got.get(0).startsWith("request 0 "));
        // substring(10) drops the prefix "request 0 " (ten characters), leaving the reward list as
        // JSON.
        assertEquals(JSON.parse("[{\"id\":\"gem\",\"num\":50},{\"id\":\"energy\",\"num\":30}]"), JSON.parse(got.get(0).substring(10)));
        assertEquals("receive 20", got.get(1));
        String userId = com.talviria.gameServer.login.WarriorGameServerLogin.getInstance().getUserId();
        synchronized (GameServer.start()) {
            // The server must record exactly this user as having received LINK-SPRING.
            assertEquals(Collections.singleton(userId), GameServer.start().receivedRewardCodes.get("LINK-SPRING"));
        }
    }

    @Test
    public void rewardLinkReceivedBeforeOrUnknownOrForeign() {
        MainActivity activity = TestApp.start();
        UnityActivityDelegate.WarriorApiLogin("1");
        TestApp.settle();
        WarriorDeepLink.getInstance().init(activity);
        // Here the link arrives through onNewIntent instead of the launch intent.
        WarriorDeepLink.getInstance().onNewIntent(link("wre.com.talviria.obxso.gp", "LINK-SPRING"));
        List<String> got = rewardListener();
        WarriorRewardLink.getInstance().getReward();
        TestApp.settle();
        WarriorRewardLink.getInstance().getReward();
        TestApp.settle();
        WarriorRewardLink.getInstance().requstReward();
        TestApp.settle();
        // another app's link is ignored: the id stays
        WarriorDeepLink.getInstance().onNewIntent(link("wre.com.other.app", "NO-SUCH"));
        WarriorRewardLink.getInstance().requstReward();
        TestApp.settle();
        WarriorDeepLink.getInstance().onNewIntent(link("wre.com.talviria.obxso.gp", "NO-SUCH"));
        WarriorRewardLink.getInstance().requstReward();
        TestApp.settle();

        // Trace: the first receive gives 20, a second receive gives 21, a request after receiving
        // gives 1 with empty data, the foreign link is ignored so the id stays and the state is 1
        // again, and the unknown id gives 404.
        assertEquals(List.of("receive 20", "receive 21", "request 1 ", "request 1 ", "request 404 "), got);
    }

    @Test
    public void pushTokenReachesThePushHostWithTheStatisticsAppKey() throws Exception {
        TestApp.start();
        WarriorFCMService service = Robolectric.buildService(WarriorFCMService.class).create().get();
        service.onNewToken("fcm-token-1");
        TestApp.settle();

        synchronized (GameServer.start()) {
            List<Map<String, String>> tokens = GameServer.start().pushTokens;
            assertEquals(1, tokens.size());
            // The token is registered under the statistics app key, not the Adjust or BI ids.
            assertEquals("sk7f3a9c2e", tokens.get(0).get("appId"));
            assertEquals("fcm-token-1", tokens.get(0).get("token"));
        }

        // A notification is posted with a tap intent that Android 12+ accepts.
        Method send = WarriorFCMService.class.getDeclaredMethod("sendNotification", String.class, String.class, Class.class, int.class);
        // sendNotification is not public, so it is reached through reflection.
        send.setAccessible(true);
        send.invoke(service, "Boss", "The weekly boss is here", MainActivity.class, R.drawable.icon);
        // The notification is read back under id 0 from the shadow of the service's
        // NotificationManager.
        Notification posted = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Boss", shadowOf(posted).getContentTitle().toString());
        // The tap intent must carry FLAG_IMMUTABLE, the bit checked here, for Android 12 and later
        // to accept it.
        assertTrue((shadowOf(posted.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
    }

    @Test
    public void mailInfoReachesTheMailHostWithBiAppIdAndAdjustId() {
        TestApp.start();
        // The Adjust id must be handed over before the upload for it to appear in the mail record.
        WarriorMailInfoCollect.getInstance().setAdjustId(WarriorAdjust.getInstance().getAdid());
        WarriorMailInfoCollect.getInstance().uploadMailInfo("player@mail.example");
        TestApp.settle();

        synchronized (GameServer.start()) {
            List<JSONObject> mails = GameServer.start().mails;
            assertEquals(1, mails.size());
            assertEquals("player@mail.example", mails.get(0).getString("mail"));
            assertEquals("bi2048", mails.get(0).getString("appId"));
            assertEquals(Adjust.adid, mails.get(0).getString("adjustId"));
            assertTrue(Adjust.adid.length() > 0);
        }
    }
}
