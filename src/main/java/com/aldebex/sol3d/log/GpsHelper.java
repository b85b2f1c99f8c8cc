/*
 * Runs one Play Games sign-in at a time. startSignIn checks that Google Play services is
 * available, connects the client and ends in succeed or fail. Both of those clear signingIn and
 * report to the listener. The static disabled flag and gpsMessage are shared by every instance.
 * isSignedIn treats disabled as overriding a live connection.
 */
package com.aldebex.sol3d.log;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Play Games sign-in: connects the API client on request and tells the listener how it went.
 * A failure is kept as a SignInFailureReason, whose text goes into gpsMessage for the retry dialog.
 */
public class GpsHelper {
	/**
	 * Set while Play Games is off; the next startSignIn turns it on again.
	 */
	public static boolean disabled = false;
	public static String gpsMessage = "";
	/**
	 * Only results carrying this request code are handled by handleActivityResult; all others are
	 * ignored.
	 */
	static final int RC_RESOLVE = 9001;

	private final Activity activity;
	private final int flags;
	private boolean silent = false;
	private boolean signingIn = false;
	private Callback listener;
	private GoogleApiClient apiClient;

	public GpsHelper(Activity activity, int flags) {
		this.activity = activity;
		this.flags = flags;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setListener(Callback listener) {
		this.listener = listener;
	}

	public GoogleApiClient getApiClient() {
		// The client is created lazily on first request and reused afterwards, so signOut and
		// isSignedIn act on that same object.
		if (apiClient == null) apiClient = new GoogleApiClient();
		return apiClient;
	}

	public boolean isSignedIn() {
		// disabled wins: even a connected client reports not signed in while it is set.
		return !disabled && apiClient != null && apiClient.isConnected();
	}

	public boolean isSigningIn() {
		return signingIn;
	}

	public void startSignIn() {
		disabled = false;
		signingIn = true;
		int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
		// When services are unavailable, the reported code is the availability status, and the
		// client is neither created nor connected.
		if (status != ConnectionResult.SUCCESS) {
			fail(new SignInFailureReason(status));
			return;
		}
		getApiClient().connect();
		// The outcome is judged immediately after connect(); a client not yet connected at that
		// moment counts as SIGN_IN_REQUIRED.
		if (apiClient.isConnected()) succeed();
		else fail(new SignInFailureReason(ConnectionResult.SIGN_IN_REQUIRED));
	}

	/**
	 * The result of a sign-in resolution screen: OK retries the connection, anything else fails.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != RC_RESOLVE) return;
		// RESULT_OK runs a full new sign-in, which also clears disabled again.
		if (resultCode == Activity.RESULT_OK) startSignIn();
		else fail(new SignInFailureReason(ConnectionResult.SIGN_IN_REQUIRED, resultCode));
	}

	public void signOut() {
		if (apiClient != null) apiClient.disconnect();
	}

	public void release() {
		signOut();
		// Clearing the listener after signing out means later succeed or fail calls report to no
		// one.
		listener = null;
	}

	private void succeed() {
		signingIn = false;
		// A successful sign-in empties the shared message, so no stale failure text remains for
		// the retry dialog.
		gpsMessage = "";
		if (listener != null) listener.onSignInSucceeded();
	}

	private void fail(SignInFailureReason reason) {
		signingIn = false;
		gpsMessage = reason.toString();
		// silent changes only the wording of this warning; the listener is still told of the
		// failure.
		Logger.warn("GpsHelper", (silent ? "silent " : "") + "sign-in failed, flags " + flags + ": " + gpsMessage);
		if (listener != null) listener.onSignInFailed();
	}
}
