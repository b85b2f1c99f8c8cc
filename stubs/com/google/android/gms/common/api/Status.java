// Stand-in for Google Play services base (no registry serves it): call status; status code 0 = success.
package com.google.android.gms.common.api;

public final class Status {

	public static final Status SUCCESS = new Status(0);

	private final int code;

	public Status(int code) {
		this.code = code;
	}

	public boolean isSuccess() {
		// Only 0 counts as success; real Status also counts negative codes.
		return code == 0;
	}

	public int getStatusCode() {
		return code;
	}
}
