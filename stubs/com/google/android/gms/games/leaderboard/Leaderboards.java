// Stand-in for Google Play games services (not served): one best score per player and leaderboard,
// kept on the device.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

public class Leaderboards {
	public static final class LoadPlayerScoreResult {
		private final Status status;
		private final LeaderboardScore score;

		LoadPlayerScoreResult(Status status, LeaderboardScore score) {
			this.status = status;
			this.score = score;
		}

		public Status getStatus() {
			return status;
		}

		/** null when the player has no score yet. */
		public LeaderboardScore getScore() {
			return score;
		}
	}

	public static final class LeaderboardScore {
		private final long rawScore;

		LeaderboardScore(long rawScore) {
			this.rawScore = rawScore;
		}

		public long getRawScore() {
			return rawScore;
		}
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		return Games.screen("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}

	/** Only all-time scores are kept, so the time span and collection change nothing. */
	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(
			GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection) {
		if (!client.isConnected())
			return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult(
					new Status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED), null));
		SharedPreferences store = Games.store(client);
		String key = Games.key(client, leaderboardId);
		LeaderboardScore score = store.contains(key) ? new LeaderboardScore(store.getLong(key, 0)) : null;
		return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult(
				new Status(GamesStatusCodes.STATUS_OK), score));
	}

	/** Keeps the score when it beats the player's best. */
	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		SharedPreferences store = Games.store(client);
		String key = Games.key(client, leaderboardId);
		if (!store.contains(key) || store.getLong(key, 0) < score)
			store.edit().putLong(key, score).apply();
	}
}
