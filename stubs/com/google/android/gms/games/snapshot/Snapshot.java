// Stand-in for Google Play Games services (no registry serves it): an opened saved game; b() = metadata, c() = contents.
package com.google.android.gms.games.snapshot;

public class Snapshot {

	private final SnapshotMetadata metadata;
	private final SnapshotContents contents;

	Snapshot(SnapshotMetadata metadata, SnapshotContents contents) {
		this.metadata = metadata;
		this.contents = contents;
	}

	public SnapshotMetadata b() {
		return metadata;
	}

	public SnapshotContents c() {
		return contents;
	}
}
