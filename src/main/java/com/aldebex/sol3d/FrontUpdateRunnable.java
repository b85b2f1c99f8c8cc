/*
 * Wraps front.setupUi in a Runnable so the UI setup can be posted or scheduled.
 */
package com.aldebex.sol3d;

class FrontUpdateRunnable implements Runnable {

	final Front front;

	FrontUpdateRunnable(Front front) {
		this.front = front;
	}

	@Override
	public void run() { front.setupUi(); }
}
