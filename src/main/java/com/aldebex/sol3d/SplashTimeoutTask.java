/*
 * Lets Front's splash removal run as a Runnable; it holds no state beyond the Front it targets.
 */
package com.aldebex.sol3d;

/**
 * Runnable wrapper that calls removeSplashScreen on the front.
 */
class SplashTimeoutTask implements Runnable {

	final Front front;

	SplashTimeoutTask(final Front front) {
		this.front = front;
	}

	@Override
	public void run() {
		front.removeSplashScreen();
	}
}
