// Stand-in for Google Play Games services (no registry serves it): leaderboards kept in memory; a(client,id,score) submits, a(client,id,span,collection) loads the player's best.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.z;
import com.google.android.gms.games.a.m;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {

	public static final String ACTION_SHOW_LEADERBOARD = "com.aldebex.standin.games.SHOW_LEADERBOARD";

	private static final Map<String, Long> bestScores = new HashMap<>();

	public void a(GoogleApiClient client, String leaderboardId, long score) {
		synchronized (bestScores) {
			Long best = bestScores.get(leaderboardId);
			if (best == null || score > best) {
				bestScores.put(leaderboardId, score);
			}
		}
	}

	public z<m> a(GoogleApiClient client, String leaderboardId, int timeSpan, int collection) {
		Long best;
		synchronized (bestScores) {
			best = bestScores.get(leaderboardId);
		}
		return new z<>(new m(Status.SUCCESS, best == null ? null : new LeaderboardScore(best)));
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		return new Intent(ACTION_SHOW_LEADERBOARD).putExtra("leaderboardId", leaderboardId);
	}
}
