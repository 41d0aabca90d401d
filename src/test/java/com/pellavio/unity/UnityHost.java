package com.pellavio.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;

import com.pellavio.leyo.MainActivity;
import com.pellavio.leyo.MyApplication;
import com.talviria.thread.Handler;
import com.talviria.thread.HttpThread;
import com.talviria.thread.SQLiteThread;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import gameserver.GameServer;

/**
 * The start: does Unity's part and no more. Starts the game's server stand-in, launches the app,
 * constructs UnityActivityDelegate and calls init() as Unity does, then calls the static methods
 * named in the file of System property "calls" (tab-separated: method name, then string
 * arguments; lines starting with # are skipped). After each call it settles and prints
 * "> method(args)" with " = value" for methods that return one; the UnityPlayer stand-in prints
 * every message sent to the game. Not named *Test, so the plain test run skips it:
 * mvn -q test -Dtest=UnityHost -Dcalls=examples/unity-calls.tsv
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UnityHost {
    private static final long SETTLE_MS = 15000;
    /** A device has an ANDROID_ID (the tourist login's device id); Robolectric's has none. */
    public static final String ANDROID_ID = "5f3c9a1e7b2d4c60";

    @Test
    public void run() throws Exception {
        GameServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity activity = controller.get();
        settle(activity);

        new UnityActivityDelegate().init();
        settle(activity);

        String calls = System.getProperty("calls");
        if (calls == null || calls.isEmpty()) {
            System.out.println("! no calls file: pass -Dcalls=FILE");
            return;
        }
        List<String> lines = Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8);
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\t", -1);
            String[] args = Arrays.copyOfRange(parts, 1, parts.length);
            call(parts[0], args);
            settle(activity);
        }
    }

    private static void call(String name, String[] args) {
        String shown = "> " + name + "(" + String.join(", ", args) + ")";
        Method method = null;
        for (Method m : UnityActivityDelegate.class.getMethods()) {
            if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers())
                    && m.getParameterCount() == args.length
                    && Arrays.stream(m.getParameterTypes()).allMatch(t -> t == String.class)) {
                method = m;
            }
        }
        if (method == null) {
            System.out.println(shown + ": no public static method with " + args.length + " String parameters");
            return;
        }
        try {
            Object ret = method.invoke(null, (Object[]) args);
            System.out.println(method.getReturnType() == void.class ? shown : shown + " = " + ret);
        } catch (InvocationTargetException e) {
            System.out.println(shown + " threw " + e.getCause());
        } catch (IllegalAccessException e) {
            System.out.println(shown + ": " + e);
        }
    }

    /**
     * Lets the app settle: repeats rounds until one changes nothing (at most 15 s). A round idles
     * the main looper, waits until HttpThread and SQLiteThread have run everything queued so far,
     * and plays the Android side of each screen started for result (built from its intent; if it
     * does not finish by itself, back is pressed), delivering its result to the activity between
     * its pause and resume.
     */
    public static void settle(Activity activity) {
        long deadline = System.currentTimeMillis() + SETTLE_MS;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        try {
            while (System.currentTimeMillis() < deadline) {
                int messages = UnityPlayer.messages.size();
                boolean changed = !main.isIdle();
                main.idle();
                changed |= drain(true, deadline);
                changed |= drain(false, deadline);
                ShadowActivity.IntentForResult started;
                while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                    playForResult(activity, started.intent);
                    changed = true;
                }
                changed |= !main.isIdle() || UnityPlayer.messages.size() != messages;
                if (!changed) {
                    return;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.out.println("! still busy after " + SETTLE_MS / 1000 + " s");
    }

    /**
     * Waits until the worker has run everything queued before, including what that queued.
     * Returns true when it ran more than the first wait covered.
     */
    private static boolean drain(boolean http, long deadline) throws InterruptedException {
        for (int round = 0; ; round++) {
            CountDownLatch latch = new CountDownLatch(1);
            Thread[] worker = new Thread[1];
            Handler marker = new Handler() {
                @Override
                public void action() {
                    worker[0] = Thread.currentThread();
                    latch.countDown();
                }
            };
            if (http) {
                HttpThread.getInstance().addHandler(marker);
            } else {
                SQLiteThread.getInstance().addHandler(marker);
            }
            if (!latch.await(Math.max(1, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) {
                return true;
            }
            // A worker that goes back to waiting has an empty queue; one still running took more work.
            long until = System.currentTimeMillis() + 50;
            while (isRunning(worker[0]) && System.currentTimeMillis() < until) {
                Thread.sleep(1);
            }
            if (!isRunning(worker[0])) {
                return round > 0;
            }
        }
    }

    private static boolean isRunning(Thread t) {
        Thread.State s = t.getState();
        return s != Thread.State.WAITING && s != Thread.State.TIMED_WAITING && s != Thread.State.TERMINATED;
    }

    private static void playForResult(Activity activity, Intent intent) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        Instrumentation instrumentation = new Instrumentation();
        int resultCode = Activity.RESULT_CANCELED;
        Intent resultData = null;
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = activity.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        instrumentation.callActivityOnPause(activity);
        if (component == null) {
            System.out.println("! no screen for " + intent + ": cancelled");
        } else {
            try {
                Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
                main.idle();
                if (!screen.get().isFinishing()) {
                    screen.get().onBackPressed();
                    main.idle();
                }
                resultCode = shadowOf(screen.get()).getResultCode();
                resultData = shadowOf(screen.get()).getResultIntent();
                screen.pause().stop().destroy();
            } catch (Throwable e) {
                System.out.println("! could not run " + component.getClassName() + ": " + e + ": cancelled");
            }
        }
        shadowOf(activity).receiveResult(intent, resultCode, resultData);
        main.idle();
        instrumentation.callActivityOnResume(activity);
        main.idle();
    }
}
