// Stand-in for Google Play Games services (no registry serves it): a metadata change for a commit, built by c.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class b {

	final String description;
	final long playedTime;
	final Bitmap cover;

	b(String description, long playedTime, Bitmap cover) {
		this.description = description;
		this.playedTime = playedTime;
		this.cover = cover;
	}
}
