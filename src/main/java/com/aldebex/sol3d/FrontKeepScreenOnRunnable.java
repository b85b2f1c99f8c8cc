package com.aldebex.sol3d;

import android.view.WindowManager;

class FrontKeepScreenOnRunnable implements Runnable {

	final Front front;

	FrontKeepScreenOnRunnable(Front front) {
		this.front = front;
	}

	@Override
	public void run() {
		// The screen stays on while an automatic move sequence runs and may sleep otherwise.
		if (front.autoPlayActive) front.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else front.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
