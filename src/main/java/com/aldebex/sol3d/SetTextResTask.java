/*
 * Sets Front's score label to the string resource given at construction, packaged as a Runnable.
 */
package com.aldebex.sol3d;

class SetTextResTask implements Runnable {

	final Front front;
	final int textRes;

	SetTextResTask(final Front front, final int textRes) {
		this.front = front;
		this.textRes = textRes;
	}

	@Override
	public void run() {
		front.scoreLabel.setText(textRes);
	}
}
