// Stand-in for Google Play services base (no registry serves it): pending result, already complete; a() = await, a(af)/setResultCallback hand it on at once.
package com.google.android.gms.common.api;

public class z<R extends ae> {

	private final R result;

	public z(R result) {
		this.result = result;
	}

	public R a() {
		return result;
	}

	public void a(af callback) {
		callback.a(result);
	}

	public void setResultCallback(af callback) {
		callback.a(result);
	}
}
