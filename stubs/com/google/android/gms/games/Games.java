// Stand-in for Google Play games services (not served). The signed-in player is the client's
// Google account; achievements and scores are kept on the device, per player.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.UUID;

public final class Games {
	public static final Api API = new Api();
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
	public static final PlayersApi Players = new PlayersApi();
	public static final AchievementsApi Achievements = new AchievementsApi();
	public static final Leaderboards Leaderboards = new Leaderboards();

	public static final class GetServerAuthCodeResult {
		private final String code;

		GetServerAuthCodeResult(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}

	/** A fresh one-time code for the game's server while connected; null otherwise. */
	public static PendingResult<GetServerAuthCodeResult> getGamesServerAuthCode(
			GoogleApiClient client, String serverClientId) {
		return new PendingResult<GetServerAuthCodeResult>(new GetServerAuthCodeResult(
				client.isConnected() ? UUID.randomUUID().toString() : null));
	}

	public static void signOut(GoogleApiClient client) {
		client.disconnect();
	}

	public static final class PlayersApi {
		/** The player id stays the same for an account; null while not connected. */
		public Player getCurrentPlayer(GoogleApiClient client) {
			if (!client.isConnected())
				return null;
			return new Player(UUID.nameUUIDFromBytes(client.getAccount().name.getBytes()).toString());
		}
	}

	public static final class AchievementsApi {
		public Intent getAchievementsIntent(GoogleApiClient client) {
			return screen("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}

		public void unlock(GoogleApiClient client, String id) {
			store(client).edit().putBoolean(key(client, "achievement/" + id), true).apply();
		}
	}

	public static Intent screen(String action) {
		return new Intent(action).setPackage(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE);
	}

	/** Where the player's achievements and scores are kept. */
	public static SharedPreferences store(GoogleApiClient client) {
		return client.getContext().getSharedPreferences("games", Context.MODE_PRIVATE);
	}

	/** name, for the signed-in player. */
	public static String key(GoogleApiClient client, String name) {
		return Players.getCurrentPlayer(client).getPlayerId() + "/" + name;
	}
}
