// Stand-in for Google Play services base (no registry serves it): call status; d() = success, e() = status code (0 = success).
package com.google.android.gms.common.api;

public final class Status {

	public static final Status SUCCESS = new Status(0);

	private final int code;

	public Status(int code) {
		this.code = code;
	}

	public boolean d() {
		return code == 0;
	}

	public int e() {
		return code;
	}
}
