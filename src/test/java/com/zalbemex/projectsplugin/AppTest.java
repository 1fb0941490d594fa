/*
 * Each test prepares the device and launches MainActivity through UnityStart, then drives the app
 * as Unity does, calling static methods by name; a name without a package goes to
 * NotificationManager. Results are read from return values, from the messages sent to Unity since
 * the launch, from log lines under the tag zalbemex, and from Robolectric's shadows of the window,
 * storage, network and system services.
 */
package com.zalbemex.projectsplugin;

import static com.zalbemex.start.UnityStart.call;
import static com.zalbemex.start.UnityStart.sent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.zalbemex.gcm.GcmIntentService;
import com.zalbemex.start.UnityStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collections;

/** App start, lifecycle and the device calls; nothing here turns debug logging on but debugLog. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private MainActivity activity;

	@Before
	public void launch() {
		// Device setup comes first, so the launch already sees the Play Store, Google Play
		// services and the account.
		UnityStart.prepareDevice();
		activity = UnityStart.launch();
	}

	@Test
	public void startAndLifecycle() {
		// The mask keeps only the three immersive bits, so other UI flags set at start do not
		// affect the check.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		assertEquals(immersive, activity.getWindow().getDecorView().getSystemUiVisibility() & immersive);

		// A stacked push record and a posted notification give the resume something to clear.
		GcmIntentService.setSharedString(activity, "pushStacking", "<b>t</b>  m");
		android.app.NotificationManager notifications = (android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications.notify(1, new Notification());
		UnityStart.controller.pause().stop();
		activity.stopAppTime -= 90500; // as if stopped 90.5 s ago (the app reads the wall clock)
		// Stopping stored stopAppTime; moving it 90500 ms back makes the resume report 90, the
		// whole seconds, and this resume's message is at index 1 because the launch's own resume
		// sent the first one.
		UnityStart.controller.restart().resume();

		assertEquals("90", sent("Recieve_PauseTime").get(1));
		assertEquals("", GcmIntentService.getSharedString(activity, "pushStacking", null));
		// Resuming empties both the push stack and the notification tray.
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void debugLogAndAntiCheat() throws Exception {
		assertTrue(ShadowLog.getLogsForTag("zalbemex").isEmpty());
		// The dotted name calls DebugMode on com.zalbemex.Debug.LogZalbemex, turning on the
		// logging that the empty check above shows is off.
		call("com.zalbemex.Debug.LogZalbemex.DebugMode");
		call("GooglePlus_SingIn");
		assertEquals("GooglePlus_SingIn", ShadowLog.getLogsForTag("zalbemex").get(0).msg);

		UnityStart.launch(); // the refused licence is reported at start
		assertTrue(ShadowLog.getLogsForTag("zalbemex").stream().anyMatch(log -> log.msg.equals(
				"XignCode OnHackDetected code : -536805375  result : E0010001   InitFail : ")));
		// After that failed start, the cookie call returns an empty string.
		assertEquals("", call("GetXignCodeCookie", "user1"));
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void deviceInfo() throws Exception {
		// BanNightPush stores its flag under banNightPush in the preferenceData file.
		call("BanNightPush", "true");
		assertTrue(activity.getSharedPreferences("preferenceData", Context.MODE_PRIVATE).getBoolean("banNightPush", false));

		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01012345678");
		// Without READ_PHONE_STATE the number comes back as an empty string; once it is granted,
		// the line number set above is returned.
		assertEquals("", call("GetPhoneNumber"));
		shadowOf(activity).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		assertEquals("01012345678", call("GetPhoneNumber"));

		assertEquals(Build.MODEL, call("GetBuildModel"));
		assertEquals(Build.VERSION.RELEASE, call("GetBuildVersion"));
		// The ko-rKR qualifier sets the locale, so the country and language codes come back as KR
		// and ko.
		assertEquals("KR", call("GetLocaleCode"));
		assertEquals("ko", call("GetLanguageCode"));
	}

	@Test
	public void storageAndNetwork() throws Exception {
		// The arguments are total, free and available blocks; the app reports available blocks
		// times the 4096-byte block size, here 10 times 4096 = 40960.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
		call("Enable_Use_InternalMemory_Amount");
		assertEquals(Collections.singletonList(String.valueOf(10L * 4096)), sent("Recieve_Enable_Internal_Memory"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 30, 25);
		// Mounted external storage reports 25 times 4096 = 102400; once it is unmounted, the call
		// sends -1.
		call("Enable_Use_ExternalMeory_Amount");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		call("Enable_Use_ExternalMeory_Amount");
		assertEquals(Arrays.asList(String.valueOf(25L * 4096), "-1"), sent("Recieve_Enable_External_Memory"));

		// Wi-Fi reports 3, mobile 2 and no active network 0, each sent as Get_Network_Status.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(activity.connectManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
			call("Check_NetworkStatus");
		}
		shadowOf(activity.connectManager).setActiveNetworkInfo(null);
		call("Check_NetworkStatus");
		assertEquals(Arrays.asList("3", "2", "0"), sent("Get_Network_Status"));
	}

	@Test
	public void deviceActions() throws Exception {
		call("Vibrate", "200");
		assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		call("ScreenDontSleep", "false");
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		call("ScreenDontSleep", "true");
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		call("CopyClipboard", "coupon-123");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("coupon-123", clipboard.getPrimaryClip().getItemAt(0).getText());

		call("Goto_GooglePlay_Market");
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.dalritra.spell9.kr.gl", market.getDataString());

		try {
			call("Quit_Application");
			fail("System.exit was not reached");
		} catch (InvocationTargetException e) {
			// UnityStart's security manager refuses the exit with this message, and the reflective
			// call wraps it.
			assertEquals("System.exit(0)", e.getCause().getMessage());
		}
		// Because the refused exit stops Quit_Application there, finishing the activity and
		// killing the process both happen before System.exit.
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void permissions() throws Exception {
		assertEquals(false, call("IsPermissionsGranted"));
		shadowOf(activity).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		assertEquals(true, call("IsPermissionsGranted"));
		// Denying after the grant leaves the permission refused, so RequestPermission asks again
		// with the activity's request code.
		shadowOf(activity).denyPermissions(Manifest.permission.READ_PHONE_STATE); // taken away in the settings
		call("RequestPermission");
		assertEquals(MainActivity.PERMISSION_REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);

		String[] asked = { Manifest.permission.READ_PHONE_STATE };
		// The results are fed straight into the callback: a denial reports 0 and a grant reports
		// 1.
		activity.onRequestPermissionsResult(MainActivity.PERMISSION_REQUEST_CODE, asked, new int[] { PackageManager.PERMISSION_DENIED });
		activity.onRequestPermissionsResult(MainActivity.PERMISSION_REQUEST_CODE, asked, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(Arrays.asList("0", "1"), sent("RecvPermissionCheck"));
		// The callback's report does not change the permission state that the check reads.
		assertEquals(false, call("IsPermissionsGranted")); // denied before, no more prompts: still not granted
	}
}
