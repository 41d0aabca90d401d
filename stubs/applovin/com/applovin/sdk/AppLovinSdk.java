// Stand-in for the AppLovin SDK (not served): initialises at once and calls back on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }

    /** How many times the mediation debugger was opened. */
    public static volatile int debuggerOpenCount = 0;

    private static AppLovinSdk s_Inst;

    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private String mediationProvider;
    private volatile boolean initialized = false;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (s_Inst == null) {
            s_Inst = new AppLovinSdk();
        }
        return s_Inst;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void initializeSdk(final SdkInitializationListener listener) {
        // No work is done: initialisation succeeds on the next main-looper turn, and the
        // configuration is a fixed object.
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onSdkInitialized(configuration);
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Only counts the call and shows nothing, unlike the SDK, which opens its debugger screen.
     */
    public void showMediationDebugger() {
        debuggerOpenCount++;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }
}
