// Stand-in for Google Play Games services (no registry serves it): achievements kept in memory.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Achievements {

	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.aldebex.standin.games.SHOW_ACHIEVEMENTS";

	/**
	 * Static, so unlocks are shared by all clients and last only until the process ends.
	 */
	private static final Map<String, Integer> states = new LinkedHashMap<>();

	public void unlock(GoogleApiClient client, String achievementId) {
		synchronized (states) {
			states.put(achievementId, Achievement.STATE_UNLOCKED);
		}
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}

	/**
	 * Lists only ids unlocked here, never the locked ones the real load also returns.
	 */
	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		List<Achievement> list = new ArrayList<>();
		synchronized (states) {
			for (Map.Entry<String, Integer> entry : states.entrySet()) {
				list.add(new Achievement(entry.getKey(), entry.getValue()));
			}
		}
		return new PendingResult<>(new LoadAchievementsResult(Status.SUCCESS, list));
	}

	public static class LoadAchievementsResult implements Result {

		private final Status status;
		private final List<Achievement> achievements;

		LoadAchievementsResult(Status status, List<Achievement> achievements) {
			this.status = status;
			this.achievements = achievements;
		}

		@Override
		public Status getStatus() {
			return status;
		}

		public List<Achievement> getAchievements() {
			return achievements;
		}
	}
}
