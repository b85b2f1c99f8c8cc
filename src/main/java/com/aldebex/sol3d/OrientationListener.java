package com.aldebex.sol3d;

import android.content.Context;
import android.view.OrientationEventListener;

class OrientationListener extends OrientationEventListener {

	final Front front;

	OrientationListener(final Front front, final Context context) {
		super(context);
		this.front = front;
	}

	@Override
	public void onOrientationChanged(final int orientation) {
		// Reset the idle frame count so the renderer runs at full rate again.
		if (front.renderer.idleFrames > 0) {
			front.renderer.idleFrames = 0;
		}

		// Runs inline rather than being posted, so the requested orientation is reapplied on every
		// sensor event.
		new AutoRotateTask(this).run();
	}
}
