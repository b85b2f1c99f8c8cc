// Stand-in for Google Play Games services (no registry serves it): result of loading achievements; c() = the list.
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.ae;

import java.util.List;

public class c implements ae {

	private final Status status;
	private final List<Achievement> achievements;

	c(Status status, List<Achievement> achievements) {
		this.status = status;
		this.achievements = achievements;
	}

	@Override
	public Status b() {
		return status;
	}

	public List<Achievement> c() {
		return achievements;
	}
}
