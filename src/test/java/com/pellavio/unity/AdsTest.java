/*
 * Drives the ad calls Unity makes on UnityActivityDelegate (rewarded, interstitial and banner),
 * plus the built-in video ad screen, the ANR report and a database column helper. The Adjust,
 * Firebase and AppLovin classes used here expose static lists and switches that the tests read or
 * set: adRevenues, events, loggedEvents, shownAds, closeBeforeReward and failLoading. Switches are
 * turned back off in finally blocks, so a failing call cannot leave them set for later tests. Ad
 * counts and totals kept by the SDK are read back from the warrior_game_info table through
 * gameInfo().
 */
package com.pellavio.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.widget.VideoView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.alibaba.fastjson.JSONObject;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxFullscreenAd;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pellavio.leyo.MainActivity;
import com.talviria.R;
import com.talviria.advertisement.WarriorMediaActivity;
import com.talviria.advertisement.WarriorRewardedAd;
import com.talviria.dbHelper.WarriorSQLiteTools;
import com.vellalia.sdk.Contants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * This is the exact message Unity gets when a rewarded ad finishes with its reward. The tests
     * compare whole message lists against it.
     */
    private static final String FINISHED = "{\"ad_reward_finished\":\"0\"}";

    @Test
    public void rewardedAdRewardsReportsRevenueAndSendsLtvOnce() {
        MainActivity activity = TestApp.start();
        // adRevenues may already hold entries before this call, so the size taken here is the
        // index of this ad's revenue.
        int revenues = Adjust.adRevenues.size();

        UnityActivityDelegate.PlayRewardAd("p1");
        TestApp.settle();

        // Equality with a one-element list shows that a successful rewarded ad sends Unity this
        // single message and nothing else.
        assertEquals(List.of(FINISHED), TestApp.messages());
        AdjustAdRevenue revenue = Adjust.adRevenues.get(revenues);
        assertEquals("AppLovin", revenue.adRevenueNetwork);
        assertEquals(Contants.APPLOVIN_REWARD_ID, revenue.adRevenueUnit);
        // The impression is worth 0.0125. It is reported to Adjust as AppLovin revenue for the
        // reward unit, and to Firebase as the ad_impression value in the REWARDED format.
        assertEquals(0.0125, revenue.revenue, 1e-9);
        Bundle impression = firebase("ad_impression").get(0);
        assertEquals(0.0125, impression.getDouble("value"), 1e-9);
        assertEquals("REWARDED", impression.getString("ad_format"));
        Map<String, String> info = gameInfo(activity);
        assertEquals("1", info.get("ad_total_num"));
        // The table keeps a count and a running sum as text with six decimals. One ad of 0.0125 is
        // stored as "0.012500"; after the second ad the sum is 0.025, stored as "0.025000".
        assertEquals("0.012500", info.get("ad_total_revenue"));
        // 0.0125 passes the Initial_ltv threshold (0.01): Firebase and Adjust (token tkiltv) hear it.
        assertEquals(1, firebase("Initial_ltv").size());
        assertEquals(1, adjustTokens("tkiltv"));

        UnityActivityDelegate.PlayRewardAd("p1");
        TestApp.settle();

        assertEquals(List.of(FINISHED, FINISHED), TestApp.messages());
        assertEquals(revenues + 2, Adjust.adRevenues.size());
        info = gameInfo(activity);
        assertEquals("2", info.get("ad_total_num"));
        assertEquals("0.025000", info.get("ad_total_revenue"));
        // ltv_event records the event already sent. The second ad passes the threshold again, yet
        // each of Firebase and Adjust still holds exactly one Initial_ltv event.
        assertEquals("Initial_ltv", info.get("ltv_event"));
        assertEquals(1, firebase("Initial_ltv").size());
        assertEquals(1, adjustTokens("tkiltv"));
    }

    @Test
    public void rewardedAdClosedBeforeRewardFailsAndCountsNothing() {
        MainActivity activity = TestApp.start();
        // With this switch on, the shown ad closes before it rewards.
        MaxFullscreenAd.closeBeforeReward = true;
        try {
            UnityActivityDelegate.PlayRewardAd("p1");
            TestApp.settle();
        } finally {
            MaxFullscreenAd.closeBeforeReward = false;
        }

        // A close without reward sends the bare string ad_reward_failed rather than JSON. It also
        // writes no row, so ad_total_num is absent.
        assertEquals(List.of("ad_reward_failed"), TestApp.messages());
        assertNull(gameInfo(activity).get("ad_total_num"));
        assertTrue(firebase("Initial_ltv").isEmpty());
        assertEquals(0, adjustTokens("tkiltv"));
    }

    @Test
    public void rewardedAdNotReadyFailsUntilResetLoadsIt() {
        TestApp.start();
        // With failLoading on, the ad loaded at start still plays, but the reload after it fails,
        // so the second call has nothing to show.
        MaxFullscreenAd.failLoading = true;
        try {
            UnityActivityDelegate.PlayRewardAd("p1"); // the loaded ad plays; loading the next fails
            TestApp.settle();
            UnityActivityDelegate.PlayRewardAd("p1");
            TestApp.settle();
            assertEquals(List.of(FINISHED, "ad_reward_failed"), TestApp.messages());
        } finally {
            MaxFullscreenAd.failLoading = false;
        }

        // Called once failLoading is off, the reset loads an ad again, so the third call finishes.
        UnityActivityDelegate.ResetShowRewardAd();
        TestApp.settle();
        UnityActivityDelegate.PlayRewardAd("p1");
        TestApp.settle();

        assertEquals(List.of(FINISHED, "ad_reward_failed", FINISHED), TestApp.messages());
    }

    @Test
    public void anrAfterAdIsReportedWithTheAdsIds() throws Exception {
        TestApp.start();
        UnityActivityDelegate.PlayRewardAd("p1");
        TestApp.settle();
        // The last shown ad is kept so its ids can be compared with those in the ANR report.
        MaxAd shown = MaxFullscreenAd.shownAds.get(MaxFullscreenAd.shownAds.size() - 1);

        // Calling the watchdog's listener directly produces the report without waiting for the
        // main thread to hang; the null stands for the error object the watchdog would pass.
        anrListener().onAppNotResponding(null);
        TestApp.settle();

        JSONObject anr = null;
        // Looping over a copy keeps an append to events during the loop from throwing
        // ConcurrentModificationException. When several anr_trace records exist, the last one
        // wins.
        for (GameServer.Record r : new ArrayList<>(GameServer.start().events)) {
            if (r.name.equals("anr_trace")) {
                anr = r.properties;
            }
        }
        // If no anr_trace record was found, anr is still null and this line throws
        // NullPointerException.
        JSONObject ad = anr.getJSONObject("ad_info");
        assertEquals("AppLovin", ad.getString("network_name"));
        assertEquals(shown.getCreativeId(), ad.getString("on_displayed_creative_id"));
        assertEquals(shown.getDspId(), ad.getString("dsp_id"));
        assertTrue(ad.getString("creative_id").startsWith("creative-"));
        // The report must carry the shown ad's network, displayed creative id and DSP id, a
        // creative id prefixed with creative-, and a positive close time.
        assertTrue(anr.getLongValue("ad_close_time") > 0);
    }

    @Test
    public void interstitialFinishesWhenClosedAndBannerFinishes() {
        TestApp.start();

        UnityActivityDelegate.PlayInterAd();
        TestApp.settle();
        // No settle() follows the banner call, so its finish message must already be present when
        // the list is read.
        UnityActivityDelegate.PlayBannerAd();

        assertEquals(List.of("ad_inter_finished", "ad_banner_finished"), TestApp.messages());
    }

    @Test
    public void interstitialFailsWhenNoneLoaded() {
        // The switch is set before start, so no interstitial ever loads and the first call fails.
        MaxFullscreenAd.failLoading = true;
        try {
            TestApp.start();
            UnityActivityDelegate.PlayInterAd();
            TestApp.settle();
        } finally {
            MaxFullscreenAd.failLoading = false;
        }

        assertEquals(List.of("ad_inter_failed"), TestApp.messages());
    }

    @Test
    public void localVideoAdRewardsWhenCountdownEndsAndClosesOnce() throws Exception {
        MainActivity activity = TestApp.start();
        List<String> heard = new ArrayList<>();
        WarriorRewardedAd ads = WarriorRewardedAd.getInstance();
        ads.initSDK(activity);
        // Each callback is recorded as a string, so the order and the count of the calls can be
        // compared as one list.
        ads.setAdListener(new WarriorRewardedAd.AdListener() {
            public void onAdImpressionRevenue(double ecpm, String adUnitId) { heard.add("revenue"); }
            public void onAdFailed(String errorMsg) { heard.add("failed"); }
            public void onAdClose() { heard.add("close"); }
            public void onAdReward(boolean complete) { heard.add("reward " + complete); }
        });
        assertTrue(ads.isReady());

        ads.showAd();
        // showAd starts WarriorMediaActivity through an intent that Robolectric only records. The
        // test therefore builds and sets up the screen from that same intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WarriorMediaActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<WarriorMediaActivity> screen = Robolectric.buildActivity(WarriorMediaActivity.class, started).setup();
        WarriorMediaActivity media = screen.get();
        VideoView view = media.findViewById(R.id.warrior_reward_ad_show);
        ShadowVideoView video = shadowOf(view);
        // The video URI ends in the id of the bundled raw video resource.
        assertTrue(video.getVideoURIString().endsWith("/" + R.raw.warrior_reward_ad_video));

        // The player prepares the 3 s placeholder video; its first seek starts the reward countdown.
        Uri uri = Uri.parse(video.getVideoURIString());
        // Robolectric's media player needs media info registered for the URI before prepare().
        // Here that is a duration of 3000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media, uri), new ShadowMediaPlayer.MediaInfo(3000, 0));
        video.setDuration(3000);
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(media, uri);
        player.prepare();
        video.getOnPreparedListener().onPrepared(player);
        shadowOf(player).invokeSeekCompleteListener();
        // A call comes in at 1 s of the video: the pause does not count, and the countdown goes on
        // after it with the 2 s left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        view.seekTo(1000);
        screen.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(heard.isEmpty());
        screen.resume();
        // Before the pause 1 s passes, and 1.9 s after the resume makes 2.9 s in all, short of the
        // 3 s video. The next 0.2 s crosses 3 s, and the reward arrives with complete true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(heard.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of("reward true"), heard);

        // Back is ignored on this screen, and only the close button finishes it. By the time the
        // screen is destroyed, onAdClose has fired once, after the reward.
        media.onBackPressed();
        assertFalse(media.isFinishing());
        media.findViewById(R.id.btn_close).performClick();
        assertTrue(media.isFinishing());
        screen.pause().stop().destroy();
        assertEquals(List.of("reward true", "close"), heard);
    }

    /** A column is added even when its name is part of an existing column's name ("value"). */
    @Test
    public void columnIsAddedBesideALongerName() {
        MainActivity activity = TestApp.start();

        // The table already has a column named value. The new text column val is then looked for
        // among the column names of a zero-row query.
        WarriorSQLiteTools.getInstance().insertColumnField("warrior_sdk_db", "warrior_game_info", "val", "text");

        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("warrior_sdk_db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select * from warrior_game_info limit 0", null)) {
            assertTrue(List.of(c.getColumnNames()).contains("val"));
        } finally {
            db.close();
        }
    }

    /** The listener that WNSU.trackANRException gave the newest watchdog (this test's start). */
    private static ANRWatchDog.ANRListener anrListener() throws ReflectiveOperationException {
        // Among all live threads, the watchdog with the highest thread id is taken, since thread
        // ids grow with creation. If none exists, newest stays null and f.get throws.
        ANRWatchDog newest = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof ANRWatchDog && (newest == null || t.getId() > newest.getId())) {
                newest = (ANRWatchDog) t;
            }
        }
        // The listener is read from the private _anrListener field by reflection, so renaming that
        // field breaks this helper.
        Field f = ANRWatchDog.class.getDeclaredField("_anrListener");
        f.setAccessible(true);
        return (ANRWatchDog.ANRListener) f.get(newest);
    }

    /**
     * Returns the bundles of the Firebase events with this name, in the order they were logged;
     * the result is empty when none were logged.
     */
    private static List<Bundle> firebase(String name) {
        List<Bundle> found = new ArrayList<>();
        for (Pair<String, Bundle> e : new ArrayList<>(FirebaseAnalytics.loggedEvents)) {
            if (e.first.equals(name)) {
                found.add(e.second);
            }
        }
        return found;
    }

    private static int adjustTokens(String token) {
        // Counts the Adjust events whose token equals the given one, and gives 0 when there are
        // none.
        return (int) new ArrayList<>(Adjust.events).stream().filter(e -> e.eventToken.equals(token)).count();
    }

    /**
     * Reads warrior_game_info into a map from id to value. An id with no row is simply absent,
     * which is why ad_total_num reads as null after a failed ad. If ids repeated, the last row
     * would win.
     */
    private static Map<String, String> gameInfo(Activity activity) {
        Map<String, String> rows = new HashMap<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("warrior_sdk_db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select id, value from warrior_game_info", null)) {
            while (c.moveToNext()) {
                rows.put(c.getString(0), c.getString(1));
            }
        } finally {
            db.close();
        }
        return rows;
    }
}
