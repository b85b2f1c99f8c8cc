/*
 * Recomputes the visibility of Front's leaderboard and achievements menu items from one shared
 * value, so the two always show or hide together.
 */
package com.aldebex.sol3d;

import android.view.View;

/**
 * Shows the Play Games menu entries only while Play Games is on and allowed.
 */
class GpsMenuUpdateTask implements Runnable {

	final Front front;

	GpsMenuUpdateTask(final Front front) {
		this.front = front;
	}

	@Override
	public void run() {
		// GONE, not INVISIBLE, so hidden items take no layout space.
		int visibility = Common.instance.useGooglePlayStore && Common.isStoreAllowed() ? View.VISIBLE : View.GONE;
		front.findViewById(R.id.miFrGPS_LB).setVisibility(visibility);
		front.findViewById(R.id.miFrGPSAch).setVisibility(visibility);
	}
}
