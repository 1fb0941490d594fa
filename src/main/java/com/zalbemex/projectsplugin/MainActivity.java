/*
 * Hosts the Unity player and wires the plugin's native helpers into the activity lifecycle.
 * onCreate stores static references, calls NotificationManager.RegisterDevice, creates
 * GooglePlusLogIn and InAppManager, initializes XigncodeClient, fetches the advertising id on a
 * background thread, checks permissions and sets immersive fullscreen flags. Later callbacks fan
 * out to these pieces: activity results go to both helpers, and pause, resume and destroy go to
 * XigncodeClient. onResume also tells Unity how many seconds passed since the last stop.
 * RequestPermission and onRequestPermissionsResult form a pair that reports the outcome to Unity
 * as "1" or "0".
 */
package com.zalbemex.projectsplugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalbemex.Debug.LogZalbemex;
import com.zalbemex.gcm.GcmIntentService;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.wellbia.xigncode.XigncodeClient;
import com.wellbia.xigncode.XigncodeClientSystem;

import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends UnityPlayerActivity implements XigncodeClientSystem.Callback
{

	public ConnectivityManager connectManager = null;
	/**
	 * Static copy of this activity set in onCreate; GetAdidThread and onResume read it.
	 */
	public static Context mContext;
	public GooglePlusLogIn googlePlusLogIn = null;
	public InAppManager inAppMng = null;
	/**
	 * Wall-clock milliseconds at the last onStop; it stays 0 until the first stop, so the first
	 * onResume reports the full seconds since the epoch.
	 */
	public long stopAppTime = 0;
	public static final String NATIVE_MANAGER = "NativeManager";
	public static UnityPlayer _UnityPlayer;
	public boolean isSuccessPermission = false;
	/**
	 * Filled by CheckPermissions or RequestPermission with the permissions still to be requested.
	 */
	private String[] permissionsArray = null;
	public final static int PERMISSION_REQUEST_CODE = 8001;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE); // remove Show Title
		// The window feature must be requested before super.onCreate adds content to the window.
		super.onCreate(savedInstanceState);


		mContext = this;
		// mUnityPlayer is inherited from UnityPlayerActivity and is available only after
		// super.onCreate.
		_UnityPlayer = mUnityPlayer;

		NotificationManager.RegisterDevice();

		googlePlusLogIn = new GooglePlusLogIn();
		inAppMng = new InAppManager();
		connectManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		UnityPlayer.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		/* Sample for XignCode */
		XigncodeClient xigncodeClient = XigncodeClient.getInstance();
		// A non-zero return is logged through OnHackDetected with an "InitFail" note, and startup
		// continues either way.
		int ret = xigncodeClient.initialize(this, "0X_ckpXctNtr", "", this);
		if (ret != 0) {
			OnHackDetected(ret, "InitFail : ");
		}

		GetAdidThread getAdID = new GetAdidThread();
		getAdID.start();

		// Only checks; the result is not used here, and the dialog appears only when
		// RequestPermission is called.
		CheckPermissions();

		// The client is connected in onStart and disconnected in onStop.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
		currentApiVersion = Build.VERSION.SDK_INT;
		// Starts from the current flags and ORs more in, so bits already set are kept.
		uiOption = getWindow().getDecorView().getSystemUiVisibility();//Current Option is setting

		// Flags are added per API level: ICE_CREAM_SANDWICH hides navigation, JELLY_BEAN adds
		// fullscreen, KITKAT adds sticky immersive mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; }
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN; }
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; }
		getWindow().getDecorView().setSystemUiVisibility(uiOption);
	}

	private int currentApiVersion;
	private int uiOption;

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (googlePlusLogIn != null)
		{
			googlePlusLogIn.ActivityResult(requestCode, resultCode);
		}

		if (inAppMng != null)
		{
			inAppMng.ActivityResult(requestCode, resultCode, data);
		}
	}

	@Override protected void onStop()
	{
		super.onStop();
		stopAppTime = System.currentTimeMillis();
		client.disconnect();
	}

	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Re-applies the stored flags each time focus returns, because the system may clear them
		// while focus is elsewhere.
		if (hasFocus) { getWindow().getDecorView().setSystemUiVisibility(uiOption); }
	}

	@Override protected void onResume()
	{
		super.onResume();


		// XignCode Resume
		XigncodeClient client = XigncodeClient.getInstance();
		if (client != null) {
			client.onResume();
		}

		// Resets the pushStacking value and cancels every notification this app has posted.
		GcmIntentService.setSharedString(mContext, "pushStacking", "");
		android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();

		// Whole seconds since the last onStop, truncated; a 90500 ms gap sends "90".
		long currTime = System.currentTimeMillis();
		long stayTime = currTime - this.stopAppTime;
		stayTime = stayTime / 1000;

		UnityPlayer.UnitySendMessage(NATIVE_MANAGER, "Recieve_PauseTime", String.valueOf(stayTime));
	}

	void hideSystemBar()
	{
		LogZalbemex.d("hide System bar");
		// Sets the flags outright without updating uiOption, so the next focus gain re-applies
		// uiOption instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN); }
		else { getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); }
	}

	@Override protected void onPause()
	{
		super.onPause();

		/* Sample for XignCode */
		XigncodeClient client = XigncodeClient.getInstance();
		if (client != null) {
			client.onPause();
		}
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();
		if (inAppMng != null)
		{
			// Unbinds the billing service connection.
			inAppMng.Destroy();
		}

		/* Sample for XignCode */
		XigncodeClient client = XigncodeClient.getInstance();
		if (client != null) {
			client.cleanup();
		}
	}

	// Fetches the advertising id in the background
	class GetAdidThread extends Thread
	{
		/**
		 * Runs off the main thread because getAdvertisingIdInfo blocks; on any of the caught
		 * failures adid keeps its empty value.
		 */
		public void run()
		{
			try
			{
				adid = AdvertisingIdClient.getAdvertisingIdInfo(mContext).getId();
			}
			catch (IOException e)
			{
				LogZalbemex.e(e.getMessage());
			}
			catch (GooglePlayServicesNotAvailableException e)
			{
				LogZalbemex.e(e.getMessage());
			}
			catch (GooglePlayServicesRepairableException e)
			{
				LogZalbemex.e(e.getMessage());
			}
		}
	}

	// XignCode Callback ->
	@Override
	public void OnHackDetected(int code, String info)
	{
		// Formats code as eight upper-case hex digits, so 1 becomes 00000001 and -1 becomes
		// FFFFFFFF.
		String strResult = String.format("%08X", code);
		LogZalbemex.d("XignCode OnHackDetected code : " + code + "  result : " + strResult + "   " + info);
	}

	@Override
	public void OnLog(String s)
	{

	}

	@Override
	public int SendPacket(byte[] arg)
	{
		return 0;
	}
	// -> XignCode Callback
	public static String adid = "";

	private GoogleApiClient client;

	/* Begin Permission Check */
	public boolean CheckPermissions() {
		// On API 23+, true only when every permission is granted; below API 23 always true.
		isSuccessPermission = false;

		String[] permissions = new String[]{
				android.Manifest.permission.READ_PHONE_STATE };
		ArrayList<String> permissionsArrayList = new ArrayList<String>();
		boolean allGranted = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission : permissions) {
				if (PermissionChecker.checkSelfPermission(UnityPlayer.currentActivity, permission) != PackageManager.PERMISSION_GRANTED) {
					allGranted = false;

					LogZalbemex.d(" check : " + (ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, permission)));
					LogZalbemex.d(" check2 : " + SystemManager.GetInstance().getSharedBoolean(UnityPlayer.currentActivity, "PERMISSION_DENIED", false));

					// A denied permission is queued only if a rationale would show or no request
					// has been answered yet; after a denial with rationale off and the flag set,
					// it is skipped and false is returned.
					if (ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, permission) || !SystemManager.GetInstance().getSharedBoolean(UnityPlayer.currentActivity, "PERMISSION_DENIED", false)){
						permissionsArrayList.add(permission);
					}
				}
			}

			if (permissionsArrayList.size() > 0) {
				permissionsArray = permissionsArrayList.toArray(new String[0]);
			} else if (allGranted) {
				isSuccessPermission = true;
			}
		} else {
			isSuccessPermission = true;
		}

		return isSuccessPermission;
	}

	public void RequestPermission() {
		// Unlike CheckPermissions, this ignores the PERMISSION_DENIED flag and asks for every
		// permission not granted; when all are granted no dialog opens and Unity gets no message.
		isSuccessPermission = false;

		String[] permissions = new String[]{
				android.Manifest.permission.READ_PHONE_STATE };
		ArrayList<String> permissionsArrayList = new ArrayList<String>();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission : permissions) {
				if (PermissionChecker.checkSelfPermission(UnityPlayer.currentActivity, permission) != PackageManager.PERMISSION_GRANTED) {
					permissionsArrayList.add(permission);
				}

				LogZalbemex.d("Permission : " + PermissionChecker.checkSelfPermission(UnityPlayer.currentActivity, permission));
			}

			if (permissionsArrayList.size() > 0) {
				permissionsArray = permissionsArrayList.toArray(new String[0]);
			} else {
				isSuccessPermission = true;
			}
		} else {
			isSuccessPermission = true;
		}


		if (!isSuccessPermission) {
			// The answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
			ActivityCompat.requestPermissions(UnityPlayer.currentActivity, permissionsArray, PERMISSION_REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				// Any single denial makes the result false, and so does an empty grantResults array,
				// as on a cancelled dialog.
				isSuccessPermission = grantResults.length > 0;
				for (int i = 0; i < grantResults.length; ++i) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						isSuccessPermission = false;
					}
				}

				// Stored after every request, whatever the result
				SystemManager.GetInstance().setSharedBoolean(UnityPlayer.currentActivity, "PERMISSION_DENIED", true);

				// Sends "1" when every permission was granted and "0" otherwise.
				UnityPlayer.UnitySendMessage("NativeManager", "RecvPermissionCheck", isSuccessPermission ? "1" : "0");
				break;
			default:
				break;
			}
	}
	/* End Permission Check */

	@Override
	public void onStart() {
		super.onStart();

		// Paired with the disconnect in onStop.
		client.connect();
	}
}
