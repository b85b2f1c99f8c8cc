// Stand-in for Google Play Games services (no registry serves it): saved games kept in memory; open, commit, the picker screen and its result.
package com.google.android.gms.games.snapshot;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.z;

import java.util.HashMap;
import java.util.Map;

public class Snapshots {

	public static final String ACTION_SELECT_SNAPSHOT = "com.aldebex.standin.games.SELECT_SNAPSHOT";
	/** Extra of the picker's result: the unique name of the chosen saved game (read by a(Bundle)). */
	public static final String EXTRA_SNAPSHOT_NAME = "com.aldebex.standin.games.SNAPSHOT_NAME";
	public static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;

	private static final Map<String, SnapshotMetadata> savedMetadata = new HashMap<>();
	private static final Map<String, byte[]> savedData = new HashMap<>();

	/** Opens the saved game called name; a missing one is created empty when createIfNotFound, else the open fails. */
	public z<g> a(GoogleApiClient client, String name, boolean createIfNotFound) {
		synchronized (savedData) {
			byte[] data = savedData.get(name);
			SnapshotMetadata metadata = savedMetadata.get(name);
			if (data == null) {
				if (!createIfNotFound) {
					return new z<>(new g(new Status(STATUS_SNAPSHOT_NOT_FOUND), null));
				}
				data = new byte[0];
				metadata = new SnapshotMetadata(name, null, 0, null);
			}
			return new z<>(new g(Status.SUCCESS, new Snapshot(metadata, new SnapshotContents(data))));
		}
	}

	/** Stores the snapshot's contents and the changed metadata under its name. */
	public z<e> a(GoogleApiClient client, Snapshot snapshot, b change) {
		String name = snapshot.b().g();
		synchronized (savedData) {
			savedData.put(name, snapshot.c().d());
			savedMetadata.put(name, new SnapshotMetadata(name, change.description, change.playedTime, change.cover));
		}
		return new z<>(new e(Status.SUCCESS));
	}

	/** The saved-games picker screen. */
	public Intent a(GoogleApiClient client, String title, boolean allowAdd, boolean allowDelete, int maxSnapshots) {
		return new Intent(ACTION_SELECT_SNAPSHOT).putExtra("title", title);
	}

	/** The saved game chosen in the picker, from its result extras; null when none is named. */
	public SnapshotMetadata a(Bundle extras) {
		if (extras == null || extras.getString(EXTRA_SNAPSHOT_NAME) == null) {
			return null;
		}
		String name = extras.getString(EXTRA_SNAPSHOT_NAME);
		synchronized (savedData) {
			SnapshotMetadata metadata = savedMetadata.get(name);
			return metadata != null ? metadata : new SnapshotMetadata(name, null, 0, null);
		}
	}
}
