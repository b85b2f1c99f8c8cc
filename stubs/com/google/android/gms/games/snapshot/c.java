// Stand-in for Google Play Games services (no registry serves it): metadata change builder; a(SnapshotMetadata) starts from it, a(Bitmap) cover, a(String) description, a(long) played time, a() builds.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class c {

	private String description;
	private long playedTime;
	private Bitmap cover;

	public c a(SnapshotMetadata metadata) {
		description = metadata.description;
		playedTime = metadata.playedTime;
		cover = metadata.cover;
		return this;
	}

	public c a(Bitmap cover) {
		this.cover = cover;
		return this;
	}

	public c a(String description) {
		this.description = description;
		return this;
	}

	public c a(long playedTime) {
		this.playedTime = playedTime;
		return this;
	}

	public b a() {
		return new b(description, playedTime, cover);
	}
}
