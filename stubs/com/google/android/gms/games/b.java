// Stand-in for Google Play Games services (no registry serves it): g = achievements, i = leaderboards, q = saved games (snapshots).
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;

public final class b {

	public static final Achievements g = new Achievements();
	public static final Leaderboards i = new Leaderboards();
	public static final Snapshots q = new Snapshots();

	private b() {
	}
}
