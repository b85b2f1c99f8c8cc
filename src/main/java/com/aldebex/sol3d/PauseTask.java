/*
 * Pauses the GL surface view and then the renderer, each only if it is non-null. Any exception or
 * error is logged and swallowed, so a failure in the first step still lets the second run.
 */
package com.aldebex.sol3d;

import com.aldebex.sol3d.log.Logger;

class PauseTask implements Runnable {

	final Front front;

	PauseTask(final Front front) {
		this.front = front;
	}

	@Override
	public void run() {
		if (front.glSurfaceView != null) {
			try {
				front.glSurfaceView.onPause();
			}
			catch (Exception | Error e) {
				Logger.error("Front", "onPause() 2", e);
			}
		}
		if (front.renderer != null) {
			try {
				front.renderer.pause();
			}
			catch (Exception | Error e) {
				Logger.error("Front", "onPause() 3", e);
			}
		}
	}
}
