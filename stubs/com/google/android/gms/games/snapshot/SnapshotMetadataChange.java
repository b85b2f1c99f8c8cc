// Stand-in for Google Play Games services (no registry serves it): a metadata change for a commit, made by its Builder.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class SnapshotMetadataChange {

	final String description;
	final long playedTime;
	final Bitmap cover;

	SnapshotMetadataChange(String description, long playedTime, Bitmap cover) {
		this.description = description;
		this.playedTime = playedTime;
		this.cover = cover;
	}

	public static class Builder {

		private String description;
		private long playedTime;
		private Bitmap cover;

		public Builder fromMetadata(SnapshotMetadata metadata) {
			description = metadata.description;
			playedTime = metadata.playedTime;
			cover = metadata.cover;
			return this;
		}

		public Builder setCoverImage(Bitmap cover) {
			this.cover = cover;
			return this;
		}

		public Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		public Builder setPlayedTimeMillis(long playedTime) {
			this.playedTime = playedTime;
			return this;
		}

		/**
		 * Unset fields give null or 0, which commit stores; in the real API an unset field leaves
		 * that metadata unchanged.
		 */
		public SnapshotMetadataChange build() {
			return new SnapshotMetadataChange(description, playedTime, cover);
		}
	}
}
