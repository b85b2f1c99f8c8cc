// Stand-in for Crashlytics (no registry serves it): crash() throws, as a forced test crash does.
package com.crashlytics.android;

public final class Crashlytics {

	private static final Crashlytics instance = new Crashlytics();

	private Crashlytics() {
	}

	public static Crashlytics getInstance() {
		return instance;
	}

	public void crash() {
		throw new RuntimeException("Crashlytics stand-in: crash() called");
	}
}
