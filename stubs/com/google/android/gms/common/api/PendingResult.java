// Stand-in for Google Play services base (no registry serves it): pending result, already complete; await() and setResultCallback hand it on at once.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public R await() {
		return result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		// Calls back at once on the caller's thread, not later on the looper.
		callback.onResult(result);
	}
}
