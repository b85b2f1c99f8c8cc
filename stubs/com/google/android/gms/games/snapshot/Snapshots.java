// Stand-in for Google Play Games services (no registry serves it): saved games kept in memory; open, commit, the picker screen and its result.
package com.google.android.gms.games.snapshot;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.util.HashMap;
import java.util.Map;

public class Snapshots {

	public static final String ACTION_SELECT_SNAPSHOT = "com.aldebex.standin.games.SELECT_SNAPSHOT";
	/** Extra of the picker's result: the unique name of the chosen saved game (read by getSnapshotFromBundle). */
	public static final String EXTRA_SNAPSHOT_NAME = "com.aldebex.standin.games.SNAPSHOT_NAME";
	public static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;

	/**
	 * Static, so saved games are shared by all clients and last only until the process ends.
	 */
	private static final Map<String, SnapshotMetadata> savedMetadata = new HashMap<>();
	private static final Map<String, byte[]> savedData = new HashMap<>();

	/** Opens the saved game called name; a missing one is created empty when createIfNotFound, else the open fails. */
	public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfNotFound) {
		synchronized (savedData) {
			byte[] data = savedData.get(name);
			SnapshotMetadata metadata = savedMetadata.get(name);
			if (data == null) {
				if (!createIfNotFound) {
					return new PendingResult<>(new OpenSnapshotResult(new Status(STATUS_SNAPSHOT_NOT_FOUND), null));
				}
				data = new byte[0];
				// Nothing is stored until commitAndClose, so a second open before then without
				// createIfNotFound still fails.
				metadata = new SnapshotMetadata(name, null, 0, null);
			}
			// Never reports a conflict: each open gets its own copy of the bytes, and the last
			// commit wins.
			return new PendingResult<>(new OpenSnapshotResult(Status.SUCCESS, new Snapshot(metadata, new SnapshotContents(data))));
		}
	}

	/** Stores the snapshot's contents and the changed metadata under its name. */
	public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
		String name = snapshot.getMetadata().getUniqueName();
		synchronized (savedData) {
			savedData.put(name, snapshot.getSnapshotContents().readFully());
			savedMetadata.put(name, new SnapshotMetadata(name, change.description, change.playedTime, change.cover));
		}
		return new PendingResult<>(new CommitSnapshotResult(Status.SUCCESS));
	}

	/** The saved-games picker screen. */
	public Intent getSelectSnapshotIntent(GoogleApiClient client, String title, boolean allowAdd, boolean allowDelete, int maxSnapshots) {
		return new Intent(ACTION_SELECT_SNAPSHOT).putExtra("title", title);
	}

	/** The saved game chosen in the picker, from its result extras; null when none is named. */
	public SnapshotMetadata getSnapshotFromBundle(Bundle extras) {
		if (extras == null || extras.getString(EXTRA_SNAPSHOT_NAME) == null) {
			return null;
		}
		String name = extras.getString(EXTRA_SNAPSHOT_NAME);
		synchronized (savedData) {
			SnapshotMetadata metadata = savedMetadata.get(name);
			// An unknown name still gives empty metadata rather than null.
			return metadata != null ? metadata : new SnapshotMetadata(name, null, 0, null);
		}
	}

	/** Result of opening a saved game; getSnapshot() is null on failure. */
	public static class OpenSnapshotResult implements Result {

		private final Status status;
		private final Snapshot snapshot;

		OpenSnapshotResult(Status status, Snapshot snapshot) {
			this.status = status;
			this.snapshot = snapshot;
		}

		@Override
		public Status getStatus() {
			return status;
		}

		public Snapshot getSnapshot() {
			return snapshot;
		}
	}

	/** Result of committing a saved game. */
	public static class CommitSnapshotResult implements Result {

		private final Status status;

		CommitSnapshotResult(Status status) {
			this.status = status;
		}

		@Override
		public Status getStatus() {
			return status;
		}
	}
}
