/*
 * Carries out device-level requests from the Unity bridge through one lazily created instance.
 * Storage and network queries reply by UnitySendMessage to the NativeManager object with a method
 * name and a string payload, while the phone number and preferences are returned directly; the
 * other methods act on UnityPlayer.currentActivity.
 */
package com.zalbemex.projectsplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;

import com.zalbemex.Debug.LogZalbemex;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class SystemManager 
{
	public SystemManager()
	{
	}

	/**
	 * Created on the first GetInstance call and reused afterwards; the constructor stays public,
	 * so other instances can still exist.
	 */
	private static SystemManager _instance = null;
	public static SystemManager GetInstance()
	{
		if(_instance == null)
			_instance = new SystemManager();
		return _instance;
	}

	public void Quit_Application()
	{
		Activity activity = UnityPlayer.currentActivity;
		activity.moveTaskToBack(true);
		activity.finish();
		// killProcess on the process's own pid ends it, so the System.exit call after it is
		// normally not reached.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	
	public void Goto_GooglePlay_Market()
	{
        final String GamePackageName = UnityPlayer.currentActivity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GamePackageName));
        Activity activity = UnityPlayer.currentActivity;
        activity.startActivity(intent);
	}

	public void Enable_Use_InternalMemory_Amount()
	{
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availblocks = stat.getAvailableBlocks();

		// Free bytes on the data partition are available blocks times block size, both held in
		// long so the product does not overflow int: 1,000,000 blocks of 4096 bytes give
		// 4096000000.
		long return_value = (availblocks * blockSize);
		UnityPlayer.UnitySendMessage("NativeManager", "Recieve_Enable_Internal_Memory", String.valueOf(return_value));
	}

	public void Enable_Use_ExternalMeory_Amount()
	{
        LogZalbemex.d("SystemManager - Enable Use ExternalMemory AMount");
		boolean status = IsExternalMemoryAvailable();
		if(status == true)
		{
			File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            LogZalbemex.d("Enable_Use_ExternalMeory_Amount : Path : " + path.getPath());
            long blockSize = stat.getBlockSize();
            long availblocks = stat.getAvailableBlocks();

            long return_value = (availblocks * blockSize);
            LogZalbemex.d("Enable_Use_ExternalMeory_Amount : Block - " + blockSize + " Avaliable : " + availblocks + " Total : " + return_value);
            UnityPlayer.UnitySendMessage("NativeManager", "Recieve_Enable_External_Memory", String.valueOf(return_value));
		}
		else
		{
			// -1 tells Unity the external storage is not mounted.
			UnityPlayer.UnitySendMessage("NativeManager", "Recieve_Enable_External_Memory", "-1");
		}
	}
	
	private boolean IsExternalMemoryAvailable()
	{
		// Only MEDIA_MOUNTED counts, so a read-only or removed card reports unavailable.
		return(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
	}
	
	
	/**
	 * Reports the active network to Unity as Get_Network_Status with 2 for mobile, 3 for Wi-Fi, 1
	 * for WiMAX and 0 when no network is active; a null manager or any other network type sends no
	 * message.
	 */
	public void Check_NetworkStatus( ConnectivityManager cm )
	{
		if(cm != null)
		{
			NetworkInfo ni = cm.getActiveNetworkInfo();
	        if(ni != null)
	        {
	        	if(ni.getType() == ConnectivityManager.TYPE_MOBILE)		// MOBILE NETWORK
	        	{
	        		UnityPlayer.UnitySendMessage("NativeManager", "Get_Network_Status", String.valueOf(2));
	        	}
	        	else if (ni.getType() == ConnectivityManager.TYPE_WIFI) // WIFI NETWORK
	        	{
	        		UnityPlayer.UnitySendMessage("NativeManager", "Get_Network_Status", String.valueOf(3));
	        	}
	        	else if (ni.getType() == ConnectivityManager.TYPE_WIMAX)		// WIMAX NETWORK
	        	{
					UnityPlayer.UnitySendMessage("NativeManager", "Get_Network_Status", String.valueOf(1));
	        	}
	        }
	        else
	        {
	        	// LOCAL
	        	UnityPlayer.UnitySendMessage("NativeManager", "Get_Network_Status", String.valueOf(0));
	        }
		}
	}

	public void setSharedBoolean(Context ctx, String key, boolean value) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(
                "preferenceData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, with no
        // success result.
        editor.apply();
    }

    public boolean getSharedBoolean(Context ctx, String key, boolean defValue) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(
                "preferenceData", Context.MODE_PRIVATE);
        // defValue is returned when the key has never been stored.
        return sharedPref.getBoolean(key,defValue);
    }

	public void Vibrate(long ms)
	{
		 Vibrator vibe = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE) ;
		 // ms is the vibration length in milliseconds.
		 vibe.vibrate(ms);
	}

	public String GetPhoneNumber()
	{
        String number = "";
        String perm = android.Manifest.permission.READ_PHONE_STATE;

        // Without READ_PHONE_STATE the telephony service is never asked, and the empty string is
        // returned.
        if( PermissionChecker.checkSelfPermission( UnityPlayer.currentActivity, perm ) == PermissionChecker.PERMISSION_GRANTED ){
            TelephonyManager telManager = (TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            number = telManager.getLine1Number();
            // getLine1Number can return null when no number is available; it is mapped to the
            // empty string so callers never see null.
            if(number == null) {
                number = "";
            }
            LogZalbemex.d("number : " + number);
        }
        return number;
	}
}
