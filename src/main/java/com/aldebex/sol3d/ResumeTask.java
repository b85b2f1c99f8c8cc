/*
 * Resumes Front after backgrounding ends. It clears state, starts the Google Play sign-in check
 * when that option is on, restarts the GL view and renderer unless paused, and clears
 * resumePending.
 */
package com.aldebex.sol3d;

import com.aldebex.sol3d.actor.Deck;

class ResumeTask implements Runnable {

	final Front front;

	ResumeTask(final Front front) {
		this.front = front;
	}

	@Override
	public void run() {
		// Nothing is done while backgrounded, and resumePending stays set.
		if (Front.backgrounded) {
			return;
		}
		front.onCleared();
		if (Common.instance.useGooglePlayStore && !front.isSignedIn()) {
			front.checkGpsSignIn();
		}
		if (!front.paused) {
			front.glSurfaceView.onResume();
			front.renderer.resume();
		}
		if (!Deck.instance.hasUndoHistory()) {
			Deck.instance.clearHistory();
		}
		front.resumePending = false;
	}
}
