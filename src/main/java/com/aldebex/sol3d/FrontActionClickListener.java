/*
 * Forwards each click on the view it is attached to into the front screen's banner-tap handler.
 */
package com.aldebex.sol3d;

import android.view.View;

class FrontActionClickListener implements View.OnClickListener {

	final Front front;

	FrontActionClickListener(Front front) {
		this.front = front;
	}

	@Override
	public void onClick(View view) {
		front.handleBannerTap();
	}
}
