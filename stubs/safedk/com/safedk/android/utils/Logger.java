// Stand-in for the SafeDK ad-monitoring SDK (not served): logging does nothing.
package com.safedk.android.utils;

public class Logger {
    public static void d(String msg) {
    }
}
