// Stand-in for Google Play services base (no registry serves it): API client; connect() always succeeds, isConnected() tells.
package com.google.android.gms.common.api;

public class GoogleApiClient {

	private volatile boolean connected;

	public GoogleApiClient() {
	}

	public void connect() {
		// Connects at once and calls no connection callbacks.
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
