// Stand-in for Google Play Games services (no registry serves it): a saved game's metadata.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class SnapshotMetadata {

	public final String uniqueName;
	public final String description;
	public final long playedTime;
	public final Bitmap cover;

	SnapshotMetadata(String uniqueName, String description, long playedTime, Bitmap cover) {
		this.uniqueName = uniqueName;
		this.description = description;
		this.playedTime = playedTime;
		this.cover = cover;
	}

	public String getUniqueName() {
		return uniqueName;
	}
}
