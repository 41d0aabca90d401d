/*
 * Hosts the Unity player as the app's activity and passes its lifecycle on to the QdSdk singleton.
 * onCreate stores this instance in static fields, hands the player to UnityActivityDelegate and
 * initialises QdSdk with the activity. Resume, pause, destroy and activity results reach QdSdk
 * after the superclass has handled them. GetAllPermission asks at runtime for the permissions the
 * package declares, and EasyPermissions routes the answer back through onRequestPermissionsResult.
 */
package com.pellavio.leyo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.vellalia.sdk.QdSdk;
import com.unity3d.player.UnityPlayerActivity;
import com.pellavio.unity.UnityActivityDelegate;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends UnityPlayerActivity implements EasyPermissions.PermissionCallbacks{

	private static final int RC_ALL_PERMISSION = 1000;


	/**
	 * Set in onCreate, so getActivity returns null before then, and a later instance replaces it.
	 */
	private static MainActivity m_unityActivity;

	private static Context context;

    public static MainActivity getActivity() {
        return m_unityActivity;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// Any player this instance already holds is quit and cleared before super.onCreate, so the
		// player given to the delegate is the one the superclass sets up.
		if(mUnityPlayer != null)
		{
			mUnityPlayer.quit();
			mUnityPlayer = null;
		}
		super.onCreate(savedInstanceState);
		m_unityActivity = this;
		context = this;
		UnityActivityDelegate.setUnityPlayer(mUnityPlayer);

		QdSdk.getInstance().init(m_unityActivity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		QdSdk.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		QdSdk.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		QdSdk.getInstance().onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QdSdk.getInstance().onDestroy(this);
	}

	/**
	 * EasyPermissions calls this method again once RC_ALL_PERMISSION is granted, and the
	 * hasPermissions check then skips a second request.
	 */
	@AfterPermissionGranted(RC_ALL_PERMISSION)
	public void GetAllPermission(){
		PackageManager pm = m_unityActivity.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(
					m_unityActivity.getBaseContext().getPackageName(),
					PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// All permissions declared by the package are requested as one batch; a failed package
		// lookup returns without asking.
		String[] permissions = pi.requestedPermissions;
		if(!EasyPermissions.hasPermissions(this, permissions)){
			EasyPermissions.requestPermissions(this, "应用需要您的授权用来获取设备，网络，文件读写的权限和信息", RC_ALL_PERMISSION, permissions);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}
	@Override
	public void onPermissionsGranted(int requestCode, List<String> list) {

	}
	@Override
	public void onPermissionsDenied(int requestCode, List<String> list) {

	}
}
