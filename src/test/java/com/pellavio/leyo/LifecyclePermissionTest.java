/*
 * Robolectric tests of the main activity. They cover play time saved to the local database on
 * pause, activity results that reach the Google, Facebook and pay flows, and the runtime
 * permission request. Each test starts the app through TestApp.start. The play-time test reads
 * warrior_sdk_db directly, so it depends on the warrior_game_info table and its lifetime_duration
 * row.
 */
package com.pellavio.leyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pellavio.unity.TestApp;
import com.talviria.gameServer.login.thirdPartyLogin.WarriorFBLoginResult;
import com.talviria.gameServer.login.thirdPartyLogin.WarriorFacebookLogin;
import com.talviria.gameServer.login.thirdPartyLogin.WarriorGoogleLogin;
import com.talviria.gameServer.login.thirdPartyLogin.WarriorLoginCallBack;
import com.talviria.purchase.paychannel.WarriorPayChannel;
import com.talviria.purchase.paychannel.WarriorPayPurchaseCallback;
import com.talviria.thread.Handler;
import com.talviria.thread.SQLiteThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LifecyclePermissionTest {
    /**
     * The six permissions checked here; the all-granted test grants every one, so GetAllPermission
     * has nothing left to ask.
     */
    private static final String[] MANIFEST_PERMISSIONS = {"android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.VIBRATE",
            "android.permission.POST_NOTIFICATIONS", "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Waits for the database thread only: the main looper is left alone, so no timer tick (nor
     * one of an earlier test's WarriorGameInfo, whose timers outlive it) writes in between.
     */
    private static long savedPlayTime(MainActivity activity) throws InterruptedException {
        // SQLiteThread runs handlers in order, so once this marker counts down, every write queued
        // before it, the pause's included, has run.
        CountDownLatch written = new CountDownLatch(1);
        SQLiteThread.getInstance().addHandler(new Handler() {
            @Override
            public void action() {
                written.countDown();
            }
        });
        assertTrue(written.await(5, TimeUnit.SECONDS));
        // Opened read-only and closed in finally, so the test does not keep hold of the database
        // the app writes to.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("warrior_sdk_db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select value from warrior_game_info where id = ?", new String[]{"lifetime_duration"})) {
            assertTrue("no lifetime_duration row", c.moveToFirst());
            // Stored as text and parsed as a long, in milliseconds, as the bounds in
            // pauseAndResumeKeepPlayTime show.
            return Long.parseLong(c.getString(0));
        } finally {
            db.close();
        }
    }

    /** Play time is saved on pause; time spent paused is not counted after the resume. */
    @Test
    public void pauseAndResumeKeepPlayTime() throws Exception {
        MainActivity activity = TestApp.start();
        Instrumentation instrumentation = new Instrumentation();

        instrumentation.callActivityOnPause(activity);
        long first = savedPlayTime(activity);
        // The first pause must already have saved a positive total.
        assertTrue(first > 0);

        // The activity stays paused 1500 ms and then resumed 300 ms. With paused time excluded,
        // first 120 and later 425 give 305, which passes. Counting the pause would give at least
        // 1800 and fail the upper bound.
        Thread.sleep(1500);
        instrumentation.callActivityOnResume(activity);
        Thread.sleep(300);
        instrumentation.callActivityOnPause(activity);
        long played = savedPlayTime(activity) - first;
        assertTrue("played " + played, played >= 300 && played < 1500);
    }

    /** Results of screens started for result reach the Google and Facebook sign-in and the pay channel. */
    @Test
    public void activityResultsReachSignInAndPayChannel() {
        MainActivity activity = TestApp.start();
        List<String> got = new ArrayList<>();

        WarriorGoogleLogin.getInstance().login(activity, new WarriorLoginCallBack<String>() {
            public void onSuccess(String id) { got.add("google " + id); }
            public void onFailed(String code) { got.add("google failed " + code); }
        });
        WarriorFacebookLogin.getInstance().login(activity, new WarriorLoginCallBack<WarriorFBLoginResult>() {
            public void onSuccess(WarriorFBLoginResult r) { got.add("facebook " + r.getUserId()); }
            public void onFailed(String code) { got.add("facebook failed " + code); }
        });
        WarriorPayChannel.getInstance().pay("gem_1", "o1", "https://payment-server.example/payment/page", new WarriorPayPurchaseCallback() {
            public void onSuccess() { got.add("paid"); }
            public void onFailed(String msg) { got.add("pay failed " + msg); }
        });
        // The callbacks are checked only after settle, and exactly three entries are expected, one
        // per flow.
        TestApp.settle();

        assertEquals(got.toString(), 3, got.size());
        // The Google id must be a 1 followed by 20 digits, 21 in all; the Facebook id may be any
        // run of digits.
        assertTrue(got.toString(), got.stream().anyMatch(s -> s.matches("google 1\\d{20}")));
        assertTrue(got.toString(), got.stream().anyMatch(s -> s.matches("facebook \\d+")));
        assertTrue(got.toString(), got.contains("pay failed 1")); // the paystation was left with Back
    }

    @Test
    public void getAllPermissionAsksForMissingOnes() {
        MainActivity activity = TestApp.start();
        // Two of the six permissions are granted, so the request with code 1000 must name the
        // other four.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET", "android.permission.VIBRATE");

        activity.GetAllPermission();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(1000, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                "android.permission.ACCESS_NETWORK_STATE", "android.permission.POST_NOTIFICATIONS",
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE")));
    }

    @Test
    public void getAllPermissionAsksNothingWhenAllGranted() {
        MainActivity activity = TestApp.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MANIFEST_PERMISSIONS);

        activity.GetAllPermission();

        // With nothing missing, no request is made at all, so the last request stays null.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
