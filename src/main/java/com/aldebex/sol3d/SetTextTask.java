/*
 * Sets Front's score label to the text given at construction, packaged as a Runnable.
 */
package com.aldebex.sol3d;

class SetTextTask implements Runnable {

	final Front front;
	final String text;

	SetTextTask(final Front front, final String text) {
		this.front = front;
		this.text = text;
	}

	@Override
	public void run() {
		front.scoreLabel.setText(text);
	}
}
