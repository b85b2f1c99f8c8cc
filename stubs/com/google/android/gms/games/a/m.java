// Stand-in for Google Play Games services (no registry serves it): result of loading the player's leaderboard score; c() = the score, null when none.
package com.google.android.gms.games.a;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.ae;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

public class m implements ae {

	private final Status status;
	private final LeaderboardScore score;

	public m(Status status, LeaderboardScore score) {
		this.status = status;
		this.score = score;
	}

	@Override
	public Status b() {
		return status;
	}

	public LeaderboardScore c() {
		return score;
	}
}
