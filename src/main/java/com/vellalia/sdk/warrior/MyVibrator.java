/*
 * Gives short 50 ms vibrations through one shared instance and skips any request that arrives
 * within 50 ms of the last vibration that started. getInstance builds the instance once using
 * double-checked locking on the volatile field, so later calls ignore their context.
 */
package com.vellalia.sdk.warrior;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.Date;

public class MyVibrator {

    private Vibrator vibrator;
    private Date lastVibrateTime;

    private volatile static MyVibrator myVibrator;

    public static MyVibrator getInstance(Context context) {
        if (myVibrator == null) {
            synchronized (MyVibrator.class) {
                if (myVibrator == null) {
                    myVibrator = new MyVibrator(context);
                }
            }
        }
        return myVibrator;
    }

    public MyVibrator(Context context) {
        if (vibrator == null) {
            this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    public void vibrate() {
        // For example, calls at 0 ms and 30 ms vibrate once, and a call at 60 ms vibrates again
        // because 60 > 50.
        if (lastVibrateTime == null || new Date().getTime() - lastVibrateTime.getTime() > 50) {
            // API 26 and up take a VibrationEffect, while older versions use the millisecond
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (vibrator.hasVibrator()) {
                    lastVibrateTime = new Date();
                    vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            } else {
                if (vibrator.hasVibrator()) {
                    lastVibrateTime = new Date();
                    vibrator.vibrate(50);
                }
            }
        }
    }

}
