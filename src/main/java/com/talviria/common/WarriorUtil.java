package com.talviria.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device and app details. Every method returns a String, never null.
 */
public class WarriorUtil {

    /**
     * ISO 3166 alpha-2 country of the device locale, e.g. "US", or "" when the locale has none.
     */
    public static String GetCountryCode() {
        // Locale.getCountry() gives "" rather than null for a locale without a country.
        return Locale.getDefault().getCountry();
    }

    /**
     * Formats ms as "yyyy-MM-dd HH:mm:ss" in the zone tz, e.g. "GMT+8:00".
     */
    public static String GetDateFormat(long ms, String tz) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(tz));
        return format.format(new Date(ms));
    }

    public static String GetAppName(Activity act) {
        return act.getApplicationInfo().loadLabel(act.getPackageManager()).toString();
    }

    public static String GetAppVersionName(Activity act) {
        try {
            String name = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String GetModel() {
        return Build.MODEL;
    }

    public static String GetAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
}
