/*
 * Records in the front screen's bannerHideTime the uptime at which the banner ad opened.
 */
package com.aldebex.sol3d;

import android.os.SystemClock;

import com.google.android.gms.ads.AdListener;
import com.aldebex.sol3d.log.Logger;

class AdOpenedListener extends AdListener {

	final AdViewCreator creator;

	AdOpenedListener(AdViewCreator creator) {
		this.creator = creator;
	}

	@Override
	public void onAdOpened() {
		super.onAdOpened();

		Logger.info("Front","onAdOpened");

		// The value comes from uptimeMillis, so any code comparing against it must use the same
		// clock, which stops during deep sleep.
		creator.front.bannerHideTime=SystemClock.uptimeMillis();
	}
}
