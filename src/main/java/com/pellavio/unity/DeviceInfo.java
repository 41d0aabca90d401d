/*
 * Collects device strings and wraps the clipboard for static callers. init must run first: it
 * takes Unity's current activity, which the constructor needs to read ANDROID_ID, builds the one
 * shared instance and fetches the clipboard service. getSysUdid and copyTextToClipboard use these
 * without a null check and throw if init has not run.
 */
package com.pellavio.unity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

public class DeviceInfo {
	private static Activity m_unityActivity;

	private static DeviceInfo mDeviceInfo;
	private static String m_IMEI = "";
	private static String m_deviceID = "";

	public static boolean m_isMulInstance;
	public static boolean m_isEmulator;
	
	private String m_osVersion = "";
	private String m_deviceVersion = "";
	private String m_macAddress = "";
	private String m_udid = "";
	private String m_androidID = "";
	
	private static ClipboardManager clipboard;

	private static final boolean DEBUG_PHONE_INFO = true;
	private static final String TAG = "DeviceInfo";

	public static void init(){
		m_unityActivity = UnityPlayer.currentActivity;
		mDeviceInfo = new DeviceInfo();
		clipboard = (ClipboardManager)m_unityActivity.getSystemService(Context.CLIPBOARD_SERVICE);
	}
	

	public static int getSoftKeyboardHeight() {
		return 0;
	}

	
	public DeviceInfo(){
		initSelf();
	}
	
	private void initSelf() {
		initPhoneInfo();
	}
	
	private void initPhoneInfo(){
		// With release "9" and SDK level 28 this gives "9_SDK_28"; the device string joins brand,
		// model and product with underscores.
		m_osVersion = String.format("%s_SDK_%d", Build.VERSION.RELEASE, android.os.Build.VERSION.SDK_INT);
		m_deviceVersion = String.format("%s_%s_%s", Build.BRAND, Build.MODEL, Build.PRODUCT);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			m_androidID = Settings.Secure.getString(m_unityActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
			// udid is the ANDROID_ID text with Build.SERIAL appended.
			m_udid = m_androidID + Build.SERIAL;
		} else {
			m_androidID = Settings.Secure.getString(m_unityActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
			m_udid = m_androidID + Build.SERIAL;
		}
	}
	
	
	public static String getSysUdid(){
		return mDeviceInfo.m_udid;
	}

	public static void copyTextToClipboard(String text) {
		ClipData clipData = ClipData.newPlainText("data", text);
		clipboard.setPrimaryClip(clipData);
	}

    /**
     * Returns the text "null", not a null reference, when the clipboard is missing or empty or
     * holds no plain text; otherwise only the first clip item is read.
     */
    public static String pasteTextFromClipboard() {
		if (clipboard == null || !clipboard.hasPrimaryClip()) {
			return "null";
		}
		if (!clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
			return "null";
		}
		ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
		String pasteData = item.getText().toString();
		return pasteData;
    }
}
