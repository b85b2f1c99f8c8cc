// Stand-in for Google Play Games services (no registry serves it): achievements kept in memory; a(client,id) unlocks, load() lists them with their states, a(client) is the achievements screen.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.z;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Achievements {

	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.aldebex.standin.games.SHOW_ACHIEVEMENTS";

	private static final Map<String, Integer> states = new LinkedHashMap<>();

	public void a(GoogleApiClient client, String achievementId) {
		synchronized (states) {
			states.put(achievementId, Achievement.STATE_UNLOCKED);
		}
	}

	public Intent a(GoogleApiClient client) {
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return a(client);
	}

	public z<c> load(GoogleApiClient client, boolean forceReload) {
		List<Achievement> list = new ArrayList<>();
		synchronized (states) {
			for (Map.Entry<String, Integer> entry : states.entrySet()) {
				list.add(new Achievement(entry.getKey(), entry.getValue()));
			}
		}
		return new z<>(new c(Status.SUCCESS, list));
	}
}
