package com.zalbemex.projectsplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.unity3d.player.UnityPlayer;

/**
 * The client is built on UnityPlayer.currentActivity, which must be set before construction.
 * Activity results must be forwarded through ActivityResult.
 */
public class GooglePlusLogIn extends FragmentActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	public GooglePlusLogIn() {
		Activity mActivity = UnityPlayer.currentActivity;
		
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Games.API)
				.addScope(Games.SCOPE_GAMES).build();

	}

	private static final int REQUEST_CODE_SIGN_IN = 2001;
	private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2002;
	private static final int REQUEST_LEADERBOARD = 2003;

	private GoogleApiClient mGoogleApiClient;

	/**
	 * Static, so the last player ID is shared by every instance.
	 */
	private static String accountID = "";
	private int retryCount = 0;

	protected String clientID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"; // web application

	@Override
	public void onConnected(Bundle connectionHint) {
		Player currentPlayer = Games.Players.getCurrentPlayer(mGoogleApiClient);
		// Stored before the token request because the result string sent to Unity includes it.
		GooglePlusLogIn.accountID = currentPlayer.getPlayerId();
		retryCount = 0;

		getAndUseAuthTokenInAsyncTask();

		IsConnected();
	}

	/**
	 * await() on the server auth code blocks, so the request must stay off the main thread.
	 */
	void getAndUseAuthTokenInAsyncTask() {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				getAndUseAuthTokenBlocking();
				return null;
			}
		};
		task.execute();
	}

	void getAndUseAuthTokenBlocking() {
		try {
			Games.GetServerAuthCodeResult authCodeResult = Games.getGamesServerAuthCode(
					mGoogleApiClient, clientID).await();
			String authCode = authCodeResult.getCode();

			// A null code gets up to two retries, three attempts in all, each on a new AsyncTask.
			// retryCount resets on success, on final failure and on each connect.
			if (authCode == null) {
				// 최대 2번까지 다시 시도
				if (retryCount == 2) {
					retryCount = 0;
					UnityPlayer.UnitySendMessage("NativeManager",
							"RecieveResultSigninFail", "");
				} else {
					retryCount++;
					getAndUseAuthTokenInAsyncTask();
				}
			} else {
				retryCount = 0;

				// Format is 'status|playerId|code', with status always 0 here. The value is the
				// server auth code for clientID.
				String strResult = "0|" + accountID + "|" + authCode;

				UnityPlayer.UnitySendMessage("NativeManager",
						"RecieveResultSignin", strResult);
			}
		} catch (Exception e) {
			retryCount = 0;
			UnityPlayer.UnitySendMessage("NativeManager",
					"RecieveResultSigninFail", "");
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		// Without a resolution nothing is reported to Unity. The resolution's result returns to
		// ActivityResult as REQUEST_CODE_SIGN_IN.
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(
						UnityPlayer.currentActivity, REQUEST_CODE_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				mGoogleApiClient.connect();
			}
		}
	}

	public void IsConnected() {
		if (mGoogleApiClient.isConnected())
			UnityPlayer.UnitySendMessage("NativeManager",
					"RecieveAccountIsConnected", String.valueOf(true));
		else
			UnityPlayer.UnitySendMessage("NativeManager",
					"RecieveAccountIsConnected", String.valueOf(false));
	}

	public void GooglePlus_SignIn() {
		if (!mGoogleApiClient.isConnected()) {
			mGoogleApiClient.connect();
		} else {
			Player currentPlayer = Games.Players
					.getCurrentPlayer(mGoogleApiClient);
			GooglePlusLogIn.accountID = currentPlayer.getPlayerId();
			getAndUseAuthTokenInAsyncTask();
		}
	}

	public void GooglePlus_SignOut() {
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	public void GooglePlus_LogOut() {
		if (mGoogleApiClient.isConnected()) {
			Games.signOut(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		}
	}

	public void Open_LeaderBoard() {
		if (mGoogleApiClient.isConnected()) {
			Intent intent = Games.Leaderboards
					.getAllLeaderboardsIntent(mGoogleApiClient);

			if (intent != null) {
				UnityPlayer.currentActivity.startActivityForResult(intent,
						REQUEST_LEADERBOARD);
			}
		}
	}

	public void Open_Achievements() {
		if (mGoogleApiClient.isConnected()) {
			Intent intent = Games.Achievements
					.getAchievementsIntent(mGoogleApiClient);

			if (intent != null) {
				// Achievements reuse REQUEST_LEADERBOARD, so ActivityResult handles both screens
				// alike.
				UnityPlayer.currentActivity.startActivityForResult(intent,
						REQUEST_LEADERBOARD);
			}
		}
	}

	public void SuccessAchievement(String achievementID) {
		if (mGoogleApiClient.isConnected()) {
			Games.Achievements.unlock(mGoogleApiClient, achievementID);
		}
	}

	public boolean IsPlayGameConnected() {
		return mGoogleApiClient.isConnected();
	}

	public void LeaderboardAddScore(final String leaderboardID) {
		if (mGoogleApiClient.isConnected()) {
			Games.Leaderboards
					.loadCurrentPlayerLeaderboardScore(mGoogleApiClient,
							leaderboardID, LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_PUBLIC)
					.setResultCallback(
							new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {

								@Override
								public void onResult(
										@NonNull Leaderboards.LoadPlayerScoreResult scoreResult) {
									if (scoreResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
										long score = 0;
										if (scoreResult.getScore() != null) {
											score = scoreResult.getScore()
													.getRawScore();
										}
										// Submits the all-time public score plus one. With no
										// score yet the first submit is 1; a stored 41 submits 42.
										score = score + 1;
										Games.Leaderboards
												.submitScore(mGoogleApiClient,
														leaderboardID, score);
									}
								}

							});
		}
	}

	public void ActivityResult(int requestCode, int resultCode) {
		if (requestCode == REQUEST_CODE_SIGN_IN
				|| requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES) { // 로그인,
																			// 서비스
																			// 설치
			if (resultCode == RESULT_OK) {
				// reconnect() is skipped if the client is already connected, so onConnected is not
				// triggered twice.
				if (!mGoogleApiClient.isConnected())
					mGoogleApiClient.reconnect();
			} else if (resultCode == RESULT_CANCELED) {
				// 캔슬...
				UnityPlayer.UnitySendMessage("NativeManager",
						"RecieveResultSigninFail", "");
			} else {
				// 그 외 오류
				UnityPlayer.UnitySendMessage("NativeManager",
						"RecieveResultSigninFail", "");
			}
		} else if (requestCode == REQUEST_LEADERBOARD) {
			if (resultCode == 10001) // 재연결 필요
			{
				// Clears the saved account and ends disconnected, then tells Unity through
				// LeaderBoardOut.
				mGoogleApiClient.clearDefaultAccountAndReconnect();
				mGoogleApiClient.disconnect();

				UnityPlayer.UnitySendMessage("NativeManager", "LeaderBoardOut",
						"");
			}
		}
	}
}
