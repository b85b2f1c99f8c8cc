/*
 * Adds the fullscreen flag to the front window, but only while the menu backing is not visible;
 * while the menu is shown, no flag is added.
 */
package com.aldebex.sol3d;

import android.view.View;
import android.view.WindowManager;

class FrontFullscreenRunnable implements Runnable {

	final Front front;

	FrontFullscreenRunnable(Front front) {
		this.front = front;
	}

	@Override
	public void run() {

		if (front.menuBacking.getVisibility()!=View.VISIBLE) {
			front.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

	}
}
