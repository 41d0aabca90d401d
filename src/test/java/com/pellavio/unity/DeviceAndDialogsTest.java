/*
 * Checks the device and UI calls Unity makes on UnityActivityDelegate: the device id, the
 * clipboard, notification state and settings, the exit dialog, the star-rating overlay with its
 * review flow, the feedback mail, vibration and the QQ group jump. Most results come from
 * Robolectric shadows rather than return values: started intents, the latest AlertDialog and the
 * vibrator. The helpers therefore drain and read the activity's queue of started intents.
 * Star-rating steps are also checked as star_evaluation events recorded by GameServer.
 */
package com.pellavio.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.play.core.review.ReviewManager;
import com.pellavio.leyo.MainActivity;
import com.talviria.R;
import com.talviria.core.WarriorGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndDialogsTest {

    /**
     * Takes the next recorded started intent off the shadow's queue. Returns null when the queue
     * is empty.
     */
    private static Intent nextStarted(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void clearStarted(MainActivity activity) {
        // Drains the queue, so a later nextStarted() sees only intents from the call under test.
        while (nextStarted(activity) != null) {
        }
    }

    /**
     * The view is searched in the whole decor view, so overlays added to the window are found too.
     * settle() follows the click, so any dialog it opens can be read at once.
     */
    private static void click(MainActivity activity, int id) {
        activity.getWindow().getDecorView().findViewById(id).performClick();
        TestApp.settle();
    }

    /**
     * Lists the state property of each star_evaluation event in the order recorded, as strings
     * such as "0" or "99".
     */
    private static List<String> starEvents() {
        return GameServer.start().events.stream().filter(e -> e.name.equals("star_evaluation"))
                .map(e -> e.properties.getString("state")).collect(Collectors.toList());
    }

    private static String latestDialogTitle() {
        // These dialogs use a custom title view, so the title is read from its text rather than
        // from the dialog's own title.
        return ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getCustomTitleView()).getText().toString();
    }

    @Test
    public void deviceDetails() {
        // ANDROID_ID is set before start, so the udid is known: that id followed by Build.SERIAL.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, UnityHost.ANDROID_ID);
        MainActivity activity = TestApp.start();

        assertEquals(UnityHost.ANDROID_ID + Build.SERIAL, UnityActivityDelegate.getSysUdid());
        assertFalse(UnityActivityDelegate.IsEmulator());
        assertEquals(0, UnityActivityDelegate.getSoftKeyboardHeight());

        // An empty clipboard gives the string "null", not Java null. A clip that holds an intent
        // instead of text also gives "null".
        assertEquals("null", UnityActivityDelegate.pasteTextFromClipboard());
        UnityActivityDelegate.copyTextToClipboard("invite-42");
        assertEquals("invite-42", UnityActivityDelegate.pasteTextFromClipboard());
        ((ClipboardManager) activity.getSystemService(ClipboardManager.class)).setPrimaryClip(ClipData.newIntent("i", new Intent()));
        assertEquals("null", UnityActivityDelegate.pasteTextFromClipboard());
    }

    @Test
    public void notificationsStateAndSettings() {
        MainActivity activity = TestApp.start();
        NotificationManager nm = activity.getSystemService(NotificationManager.class);

        // Robolectric's notification service answers false when asked for a package; a check that
        // did not reach it would report true.
        assertFalse(UnityActivityDelegate.CheckNotifyEnabled());
        // The first query runs with notifications enabled, the second after they are disabled. The
        // true reply may sit anywhere in the list, but the last message must be the false one.
        UnityActivityDelegate.getNotificationState();
        shadowOf(nm).setNotificationsEnabled(false);
        UnityActivityDelegate.getNotificationState();
        TestApp.settle();
        List<String> got = TestApp.messages();
        assertTrue(got.toString(), got.contains("{\"notificationState\":{\"is_open\":true}}"));
        assertEquals("{\"notificationState\":{\"is_open\":false}}", got.get(got.size() - 1));

        clearStarted(activity);
        UnityActivityDelegate.ShowApplicationSetting();
        // The settings intent opens this app's details page, addressed by a package: URI.
        Intent settings = nextStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.talviria.obxso.gp"), settings.getData());
    }

    /** Unity calls from its game thread, which has no looper. */
    @Test
    public void exitGameDialogHasBothButtons() throws InterruptedException {
        TestApp.start();

        // The thread is joined before settle(), so the call has fully returned before the test
        // settles and looks for the dialog.
        Thread game = new Thread(() -> UnityActivityDelegate.AndroidExitGame("Quit", "Leave the game?", "Yes", "No"));
        game.start();
        game.join();
        TestApp.settle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Quit", shadowOf(dialog).getTitle().toString());
        assertEquals("Leave the game?", shadowOf(dialog).getMessage().toString());
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The negative button dismisses the dialog, so it is no longer showing after settle().
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.settle();
        assertFalse(dialog.isShowing());
    }

    /** No star and OK: the tip, the overlay stays; 1-4 stars: the thanks; each step an event. */
    @Test
    public void storeReviewTipAndThanks() {
        MainActivity activity = TestApp.start();
        // launchedFlows is a running count, so it is read before the call and compared as a
        // difference.
        int flows = ReviewManager.launchedFlows;

        UnityActivityDelegate.StoreReview();
        TestApp.settle();
        View overlay = activity.getWindow().getDecorView().findViewById(R.id.warrior_star_text_ok);
        assertTrue(overlay.isShown());
        // The panel has its own background, so the words read over the game.
        assertTrue(((View) overlay.getParent().getParent()).getBackground() instanceof ColorDrawable);
        assertEquals("Cancel OK", ((TextView) activity.findViewById(R.id.warrior_star_text_cancel)).getText() + " " + ((TextView) overlay).getText());

        // OK with no star chosen shows the tip dialog and keeps the overlay open. After choosing 3
        // stars, OK shows the thanks dialog, hides the overlay and launches no review flow.
        click(activity, R.id.warrior_star_text_ok);
        assertEquals(activity.getString(R.string.warrior_starEvaluation_tips_title), latestDialogTitle());
        assertTrue(overlay.isShown());

        click(activity, R.id.warrior_star_img_star3);
        click(activity, R.id.warrior_star_text_ok);
        assertEquals(activity.getString(R.string.warrior_starEvaluation_thanks_title), latestDialogTitle());
        assertFalse(overlay.isShown());
        assertEquals(flows, ReviewManager.launchedFlows);
        assertEquals(List.of("0", "3"), starEvents());
    }

    /** Five stars open the review flow; cancel sends 99. */
    @Test
    public void storeReviewFiveStarsOpensReview() {
        MainActivity activity = TestApp.start();
        int flows = ReviewManager.launchedFlows;

        UnityActivityDelegate.StoreReview();
        TestApp.settle();
        // Five stars then OK launch the review flow exactly once. A second panel closed with
        // Cancel adds the states "0" and "99".
        click(activity, R.id.warrior_star_img_star5);
        click(activity, R.id.warrior_star_text_ok);
        assertEquals(flows + 1, ReviewManager.launchedFlows);

        UnityActivityDelegate.StoreReview();
        TestApp.settle();
        click(activity, R.id.warrior_star_text_cancel);
        assertEquals(List.of("0", "5", "0", "99"), starEvents());
    }

    @Test
    public void feedbackMailToCustomerService() throws Exception {
        MainActivity activity = TestApp.start();
        clearStarted(activity);

        UnityActivityDelegate.SendFeedbackMail("7");

        // The chooser wraps a SENDTO intent with a mailto URI, addressed to the configured service
        // mail. The body holds the given user id, the app version, the device model and the OS
        // release.
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertArrayEquals(new String[]{"support@game-service.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("userId:7\n") && body.contains("version:1.2.7\n")
                && body.contains("device:" + Build.MODEL + "\n") && body.contains("os:" + Build.VERSION.RELEASE));

        // The config map is reached through the private m_GameConfig field. Blanking
        // warrior_customer_service_mail must make the call start no intent at all.
        Field config = WarriorGame.class.getDeclaredField("m_GameConfig");
        config.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, String> settings = (Map<String, String>) config.get(WarriorGame.getInstance());
        settings.put("warrior_customer_service_mail", "");
        UnityActivityDelegate.SendFeedbackMail("7");
        assertNull(nextStarted(activity));
    }

    /** One 50 ms vibration; another within 50 ms is dropped, a later one plays. */
    @Test
    public void vibrateIsThrottled() throws Exception {
        MainActivity activity = TestApp.start();
        Vibrator vibrator = activity.getSystemService(Vibrator.class);

        UnityActivityDelegate.startVibrate();
        assertTrue(shadowOf(vibrator).isVibrating());
        // The first call starts one vibration lasting 50 ms.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        Thread.sleep(60); // the first call loads classes after taking its time stamp

        // 60 ms after the first call, this one plays. cancel() then stops it, and the next call,
        // less than 50 ms later, is dropped, so the vibrator stays off until 60 ms have passed
        // again.
        UnityActivityDelegate.startVibrate();
        vibrator.cancel();
        UnityActivityDelegate.startVibrate();
        assertFalse(shadowOf(vibrator).isVibrating());
        Thread.sleep(60);
        UnityActivityDelegate.startVibrate();
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void jumpQQGroupStartsQQ() {
        MainActivity activity = TestApp.start();
        // With checkActivities(true), starting an intent that no activity resolves throws. QQ
        // therefore counts as missing unless a handler is registered below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // This is the intent the app is expected to build, with the group key at the end of its
        // encoded url parameter. Registering a resolver for it makes QQ appear installed.
        Intent qq = new Intent().setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3DgroupKey1"));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.tencent.mobileqq";
        handler.activityInfo.name = "com.tencent.mobileqq.activity.JumpActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(qq, handler);
        clearStarted(activity);

        UnityActivityDelegate.JumpQQGroup("groupKey1");

        Intent started = nextStarted(activity);
        assertNotNull(started);
        assertEquals(qq.getData(), started.getData());
        // With QQ resolvable, the started intent carries the same data, and Unity gets no
        // no_install_qq message.
        assertFalse(TestApp.messages().contains("no_install_qq"));
    }

    @Test
    public void jumpQQGroupWithoutQQ() {
        TestApp.start();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        UnityActivityDelegate.JumpQQGroup("groupKey1");
        TestApp.settle();

        // With no handler registered, the jump sends no_install_qq to Unity as its last message.
        assertEquals("no_install_qq", TestApp.messages().get(TestApp.messages().size() - 1));
    }
}
