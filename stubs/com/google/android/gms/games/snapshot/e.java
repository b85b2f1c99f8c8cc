// Stand-in for Google Play Games services (no registry serves it): result of committing a saved game.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.ae;

public class e implements ae {

	private final Status status;

	e(Status status) {
		this.status = status;
	}

	@Override
	public Status b() {
		return status;
	}
}
