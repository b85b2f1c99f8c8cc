/*
 * Shows or hides the front layout, as chosen at construction, and does nothing while the layout
 * does not exist.
 */
package com.aldebex.sol3d;

import android.view.View;

class FrontViewVisibilityRunnable implements Runnable {

	final Front front;
	final boolean visible;

	FrontViewVisibilityRunnable(Front front, boolean visible) {
		this.front = front;
		this.visible = visible;
	}

	public void run() {

		if (front.frontLayout==null) return;

		boolean currentState=front.frontLayout.getVisibility()==View.VISIBLE?true:false;
		// Hidden means GONE, so the layout takes no space; setVisibility is skipped when the state
		// already matches.
		if (visible!=currentState) front.frontLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

	}
}
