// Stand-in for Google Play Games services (no registry serves it): leaderboards kept in memory.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {

	public static final String ACTION_SHOW_LEADERBOARD = "com.aldebex.standin.games.SHOW_LEADERBOARD";

	private static final Map<String, Long> bestScores = new HashMap<>();

	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		synchronized (bestScores) {
			Long best = bestScores.get(leaderboardId);
			// Higher always wins, even on a leaderboard the real service ranks lowest first.
			if (best == null || score > best) {
				bestScores.put(leaderboardId, score);
			}
		}
	}

	/**
	 * timeSpan and collection are ignored: there is one best score per leaderboard for every span.
	 */
	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int timeSpan, int collection) {
		Long best;
		synchronized (bestScores) {
			best = bestScores.get(leaderboardId);
		}
		return new PendingResult<>(new LoadPlayerScoreResult(Status.SUCCESS, best == null ? null : new LeaderboardScore(best)));
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		return new Intent(ACTION_SHOW_LEADERBOARD).putExtra("leaderboardId", leaderboardId);
	}

	/** The player's leaderboard score; getScore() is null when there is none. */
	public static class LoadPlayerScoreResult implements Result {

		private final Status status;
		private final LeaderboardScore score;

		LoadPlayerScoreResult(Status status, LeaderboardScore score) {
			this.status = status;
			this.score = score;
		}

		@Override
		public Status getStatus() {
			return status;
		}

		public LeaderboardScore getScore() {
			return score;
		}
	}
}
