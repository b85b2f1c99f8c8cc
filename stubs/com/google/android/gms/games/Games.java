// Stand-in for Google Play Games services (no registry serves it): Games.Leaderboards and Games.Achievements (the same objects as b.i and b.g).
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {

	public static final Leaderboards Leaderboards = b.i;
	public static final Achievements Achievements = b.g;

	private Games() {
	}
}
