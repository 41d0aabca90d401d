package com.pellavio.unity;

import android.provider.Settings;

import com.adjust.sdk.Adjust;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pellavio.leyo.MainActivity;
import com.talviria.mediationad.WarriorTPRewardedAd;
import com.unity3d.player.UnityPlayer;
import com.vellalia.sdk.warrior.WarriorNewSDKUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import gameserver.GameServer;

/**
 * Starts the program for a test as a device and Unity would: a fresh server state, the app's
 * singletons of an earlier test dropped (the JVM and its statics outlive a test), MyApplication and
 * MainActivity launched, UnityActivityDelegate constructed and init() called, everything settled.
 */
public class TestApp {
    public static MainActivity activity;

    public static MainActivity start() {
        GameServer.start().reset();
        dropSingletons();
        UnityPlayer.messages.clear();
        Adjust.events.clear();
        FirebaseAnalytics.loggedEvents.clear();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, UnityHost.ANDROID_ID);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        new UnityActivityDelegate().init();
        UnityHost.settle(activity);
        return activity;
    }

    public static void settle() {
        UnityHost.settle(activity);
    }

    /** Messages Unity got since the start. */
    public static List<String> messages() {
        synchronized (UnityPlayer.messages) {
            return UnityPlayer.messages.stream().collect(Collectors.toList());
        }
    }

    public static WarriorTPRewardedAd rewardedAd() {
        return (WarriorTPRewardedAd) staticField(WarriorNewSDKUtil.class, "mRewardedAd");
    }

    static Object staticField(Class<?> cls, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Every static field of the app's classes that holds an instance of its own class, and the
     * ads the SDK start made, are set back to null.
     */
    private static void dropSingletons() {
        Path classes = Paths.get("target", "classes");
        try (Stream<Path> files = Files.walk(classes.resolve("com"))) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = classes.relativize(p).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                if (!name.startsWith("com.talviria.") && !name.startsWith("com.vellalia.")) {
                    continue;
                }
                Class<?> cls = Class.forName(name, false, TestApp.class.getClassLoader());
                for (Field f : cls.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == cls) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
            for (String field : new String[]{"mRewardedAd", "mInterstitialAd"}) {
                Field f = WarriorNewSDKUtil.class.getDeclaredField(field);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
