package com.aldebex.sol3d;

/**
 * Runnable wrapper that calls removeSplashScreen on the front.
 */
class RefreshTask implements Runnable {

	final Front front;

	RefreshTask(final Front front) {
		this.front = front;
	}

	@Override
	public void run() {
		front.removeSplashScreen();
	}
}
