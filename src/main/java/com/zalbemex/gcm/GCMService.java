package com.zalbemex.gcm;

import android.os.AsyncTask;

import com.zalbemex.Debug.LogZalbemex;
import com.zalbemex.utility.PSUtility;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class GCMService {
	private static GCMService _instance = null;

	private static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private GoogleCloudMessaging gcm = null;
	private String regID = "";

	public GCMService() {
		gcm = GoogleCloudMessaging
				.getInstance(PSUtility.GetlauncherActivity());
	}

	/**
	 * Lazy singleton with no locking. The first call runs the constructor, which reads
	 * PSUtility.GetlauncherActivity(), so that activity must already exist.
	 */
	public static GCMService GetInstance() {
		if (_instance == null)
			_instance = new GCMService();

		return _instance;
	}

	public void registerDevice() {
		if (PSUtility.checkPlayServices()) {
			// An empty regID means no registration in this process yet. A cached ID is resent to
			// Unity without calling register again.
			if (regID.isEmpty()) {
				LogZalbemex.d("regist");
				registerInBackGround();
			} else {
				LogZalbemex.d(regID);
				UnityPlayer.UnitySendMessage("NativeManager",
						"Push_onRegisterationRecived", regID);
			}
		} else {
			LogZalbemex.d("fail");
			UnityPlayer.UnitySendMessage("NativeManager",
					"Push_onRegistrationFailed", "");
		}
	}

	public void ReleaseRegisterDevice() {
		if (regID.isEmpty() == false)
			UnregisterInBackGround();
	}

	private void registerInBackGround() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPostExecute(String msg) {
			}

			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					// Runs on the AsyncTask worker thread, so regID is written and the Unity
					// message is sent from that thread.
					regID = gcm.register(SENDER_ID);
					msg = "Register ID : " + regID;

					LogZalbemex.d("regist : " + regID);
					SendSuccessRegistration();
				} catch (IOException e) {
					msg = "Error" + e.getMessage();

					SendFailedRegistration(msg);
				}

				return msg;
			}
		}.execute(null, null, null);
	}

	private void UnregisterInBackGround() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPostExecute(String msg) {
			}

			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					gcm.unregister();
					// regID is cleared only after unregister succeeds. On IOException the old ID
					// stays cached and nothing is sent to Unity.
					regID = "";
					SendUnRegistration(msg);
				} catch (IOException e) {
					msg = "Error" + e.getMessage();

				}

				return msg;
			}
		}.execute(null, null, null);
	}

	private void SendSuccessRegistration() {
		UnityPlayer.UnitySendMessage("NativeManager",
				"Push_onRegisterationRecived", regID);

	}

	private void SendFailedRegistration(String msg) {
		UnityPlayer.UnitySendMessage("NativeManager",
				"Push_onRegistrationFailed", msg);
	}

	private void SendUnRegistration(String msg) {
		UnityPlayer.UnitySendMessage("NativeManager", "Push_onUnregistDevice",
				msg);
	}

	public void SendRegisterID() {
		UnityPlayer.UnitySendMessage("NativeManager", "Push_onGetRegisterID",
				regID);
	}

}
