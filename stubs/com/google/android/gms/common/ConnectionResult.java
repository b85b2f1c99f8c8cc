// Stand-in for Google Play services base (no registry serves it): the connection result codes the code uses.
package com.google.android.gms.common;

public final class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;

	private ConnectionResult() {
	}
}
