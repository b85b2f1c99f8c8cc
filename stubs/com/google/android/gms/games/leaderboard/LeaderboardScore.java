// Stand-in for Google Play Games services (no registry serves it): a leaderboard entry.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {

	private final long rawScore;

	LeaderboardScore(long rawScore) {
		this.rawScore = rawScore;
	}

	public long getRawScore() {
		return rawScore;
	}
}
