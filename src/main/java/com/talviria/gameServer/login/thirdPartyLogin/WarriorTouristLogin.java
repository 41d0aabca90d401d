/*
 * Supplies a device id, resolved at most once per process. The lookup checks the memory field
 * first, then shared preferences, then Settings.Secure.ANDROID_ID. A value read from settings is
 * saved to preferences, so later launches return the same id.
 */
package com.talviria.gameServer.login.thirdPartyLogin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.provider.Settings;

public class WarriorTouristLogin {

	private static WarriorTouristLogin m_Inst = null;
	private static final String TAG = "WarriorTouristLogin";

	private boolean m_IsInited = false;
	private String m_AndroidId = "";
	
	public static WarriorTouristLogin getInstance() {
		if(m_Inst == null) {
			m_Inst = new WarriorTouristLogin();
		}
		return m_Inst;
	}

	/**
	 * If any step throws, the result is "", and the empty field makes the next call try the lookup
	 * again.
	 */
	public String getAndroidId(Activity context) {
		if(m_AndroidId.equals("")) {
			try {
				String deviceId = getLocalCacheDeviceId(context);
				if(deviceId.equals("")) {
					m_AndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					// Stored so that later launches read the cache instead of settings.
					saveDeviceIdToLocalCache(context, m_AndroidId);
				} else {
					m_AndroidId = deviceId;
				}
			} catch (Exception e) {
				m_AndroidId = "";
			} finally {
				return m_AndroidId;
			}
		} else {
			return m_AndroidId;
		}
	}

	private void saveDeviceIdToLocalCache(Activity act, String deviceId) {
		SharedPreferences preferences = act.getSharedPreferences("WarriorTouristLogin", act.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("device_id", deviceId);
		editor.apply();
	}
	
	private String getLocalCacheDeviceId(Activity act) {
		SharedPreferences preferences = act.getSharedPreferences("WarriorTouristLogin", act.MODE_PRIVATE);  
		// Returns "" when nothing has been stored, which sends getAndroidId to settings.
		return preferences.getString("device_id", ""); 
	}
}
