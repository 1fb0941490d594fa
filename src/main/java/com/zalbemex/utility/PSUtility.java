package com.zalbemex.utility;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

public class PSUtility {
	/**
	 * The activity that Unity runs, which is the plug-in's MainActivity.
	 */
	public static Activity GetlauncherActivity() {
		return UnityPlayer.currentActivity;
	}

	/**
	 * Whether Google Play services is installed and usable on this device.
	 */
	public static boolean checkPlayServices() {
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
				GetlauncherActivity()) == ConnectionResult.SUCCESS;
	}
}
