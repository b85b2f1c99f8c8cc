// Stand-in for Google Play Games services (no registry serves it): a saved game's bytes.
package com.google.android.gms.games.snapshot;

public class SnapshotContents {

	private byte[] data;

	SnapshotContents(byte[] data) {
		this.data = data.clone();
	}

	public boolean writeBytes(byte[] content) {
		data = content.clone();
		return true;
	}

	public byte[] readFully() {
		return data.clone();
	}
}
