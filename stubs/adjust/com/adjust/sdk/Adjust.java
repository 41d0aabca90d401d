// Stand-in for the Adjust SDK (not served): keeps what it is given so that a test can read it.
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Adjust {
    public static final List<AdjustEvent> events = Collections.synchronizedList(new ArrayList<AdjustEvent>());
    public static final List<AdjustAdRevenue> adRevenues = Collections.synchronizedList(new ArrayList<AdjustAdRevenue>());
    public static final List<AdjustThirdPartySharing> thirdPartySharings = Collections.synchronizedList(new ArrayList<AdjustThirdPartySharing>());
    /** The config given to initSdk (its attribution listener can be fired by a test). */
    public static volatile AdjustConfig config;
    public static volatile String adid;
    public static volatile int resumeCount;
    public static volatile int pauseCount;

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
        adid = UUID.randomUUID().toString().replace("-", "");
    }

    public static void getAdid(final OnAdidReadListener listener) {
        final String value = adid;
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdidRead(value));
    }

    public static void trackEvent(AdjustEvent event) {
        events.add(event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        adRevenues.add(adRevenue);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        thirdPartySharings.add(sharing);
    }

    public static void onResume() {
        resumeCount++;
    }

    public static void onPause() {
        pauseCount++;
    }
}
