/*
 * Each test prepares the device and then launches MainActivity itself, so a test can first remove
 * Google Play services or the account. The tests follow push registration, the advertising id,
 * sign-in and the games screens through the messages sent to Unity and the activities started for
 * a result. Calls made through call settle the app's work afterwards, but results fed in directly
 * through the activity shadow do not, so those tests call settle themselves.
 */
package com.zalbemex.projectsplugin;

import static com.zalbemex.start.UnityStart.call;
import static com.zalbemex.start.UnityStart.sent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;
import com.zalbemex.start.UnityStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

/** Push registration, advertising id, sign-in and games through Google Play services. */
@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest {
	@Before
	public void prepare() {
		UnityStart.prepareDevice();
	}

	@Test
	public void pushRegistration() throws Exception {
		UnityStart.launch();
		// Launching registers for push at once; the id starts with the app's package name and a
		// colon.
		String id = sent("Push_onRegisterationRecived").get(0);
		assertTrue(id.startsWith("com.dalritra.spell9.kr.gl:"));
		call("RegisterDevice");
		// Registering again sends the same id.
		assertEquals(Arrays.asList(id, id), sent("Push_onRegisterationRecived"));
		call("GetResisterID");
		call("UnregisterDevice");
		call("GetResisterID");
		// After unregistering, the reported id is empty, and exactly one unregister message was
		// sent.
		assertEquals(Arrays.asList(id, ""), sent("Push_onGetRegisterID"));
		assertEquals(1, sent("Push_onUnregistDevice").size());
	}

	@Test
	public void withoutPlayServices() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.deletePackage(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE);
		MainActivity.adid = ""; // as in a new process, not the id an earlier test's launch fetched
		MainActivity activity = UnityStart.launch();
		assertEquals(Collections.singletonList(""), sent("Push_onRegistrationFailed"));
		assertEquals("", call("GetADID"));
		call("GooglePlus_SingIn"); // fails with no sign-in screen to offer
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(false, call("IsPlatformConnected"));
	}

	@Test
	public void advertisingId() throws Exception {
		UnityStart.launch();
		// The advertising id has the 36-character form of a UUID.
		assertTrue(((String) call("GetADID")).matches("[0-9a-f-]{36}"));
	}

	@Test
	public void signIn() throws Exception {
		UnityStart.launch();
		call("GooglePlus_SingIn");
		assertEquals(Collections.singletonList("true"), sent("RecieveAccountIsConnected"));
		// The sign-in result is 0 followed by two 36-character ids, the first of which is the
		// player.
		assertTrue(sent("RecieveResultSignin").get(0).matches("0\\|[0-9a-f-]{36}\\|[0-9a-f-]{36}"));
		call("GooglePlus_SingIn"); // already connected: a fresh code for the same player
		String player = sent("RecieveResultSignin").get(0).split("\\|")[1];
		assertEquals(player, sent("RecieveResultSignin").get(1).split("\\|")[1]);

		call("IsSignConnected");
		assertEquals(true, call("IsPlatformConnected"));
		call("GooglePlue_SingOut");
		call("IsSignConnected");
		// Sign-in sent true, IsSignConnected sent true while connected and false after sign-out.
		assertEquals(Arrays.asList("true", "true", "false"), sent("RecieveAccountIsConnected"));
		call("GooglePlus_SingIn");
		assertEquals(true, call("IsPlatformConnected"));
		call("GooglePlus_Clear");
		// GooglePlus_Clear leaves the client disconnected even right after a sign-in.
		assertEquals(false, call("IsPlatformConnected"));
	}

	@Test
	public void signInWithoutAccount() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(AccountManager.get(app)).removeAllAccounts();
		MainActivity activity = UnityStart.launch();
		call("GooglePlus_SingIn");
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// With no account, the sign-in screen is started with request code 2001, and a cancelled
		// result sends an empty failure message.
		assertEquals(2001, screen.requestCode);
		shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
		assertEquals(Collections.singletonList(""), sent("RecieveResultSigninFail"));

		// The user picks an account on the screen: the client connects with it.
		shadowOf(AccountManager.get(app)).addAccount(new Account(UnityStart.GOOGLE_ACCOUNT, "com.google"));
		shadowOf(activity).callOnActivityResult(2001, Activity.RESULT_OK, null);
		// callOnActivityResult bypasses call, so the connection it starts is settled here.
		UnityStart.settle();
		assertEquals(true, call("IsPlatformConnected"));
		assertEquals(1, sent("RecieveResultSignin").size());
	}

	@Test
	public void leaderboardsAndAchievements() throws Exception {
		MainActivity activity = UnityStart.launch();
		call("Play_Open_LeaderBoard"); // not signed in: nothing
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		call("GooglePlus_SingIn");
		String player = sent("RecieveResultSignin").get(0).split("\\|")[1];
		for (String[] screen : new String[][] { { "Play_Open_LeaderBoard", "VIEW_LEADERBOARDS" }, { "Play_Open_Achievements", "VIEW_ACHIEVEMENTS" } }) {
			call(screen[0]);
			ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			// Both screens are started with request code 2003 and the games action for their view.
			assertEquals(2003, started.requestCode);
			assertEquals("com.google.android.gms.games." + screen[1], started.intent.getAction());
		}

		call("Success_Achievement", "first_win");
		call("LeaderboardAddScore", "board1");
		assertEquals(1L, activity.getSharedPreferences("games", 0).getLong(player + "/board1", 0));
		call("LeaderboardAddScore", "board1");
		// Each LeaderboardAddScore adds 1 to the count kept in the games preferences under the
		// player id and the board name.
		assertEquals(2L, activity.getSharedPreferences("games", 0).getLong(player + "/board1", 0));
		assertTrue(activity.getSharedPreferences("games", 0).getBoolean(player + "/achievement/first_win", false));

		shadowOf(activity).callOnActivityResult(2003, 10001, null);
		UnityStart.settle();
		// Result code 10001 from a games screen sends LeaderBoardOut with an empty string and
		// leaves the client disconnected.
		assertEquals(Collections.singletonList(""), sent("LeaderBoardOut"));
		assertEquals(false, call("IsPlatformConnected"));
	}
}
