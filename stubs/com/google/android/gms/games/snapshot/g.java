// Stand-in for Google Play Games services (no registry serves it): result of opening a saved game; c() = the snapshot, null on failure.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.ae;

public class g implements ae {

	private final Status status;
	private final Snapshot snapshot;

	g(Status status, Snapshot snapshot) {
		this.status = status;
		this.snapshot = snapshot;
	}

	@Override
	public Status b() {
		return status;
	}

	public Snapshot c() {
		return snapshot;
	}
}
