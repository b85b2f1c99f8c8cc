/*
 * Listens to the interstitial ad and, once a shown ad is closed, asks the front screen to load the
 * next one so another is ready.
 */
package com.aldebex.sol3d;

import com.google.android.gms.ads.AdListener;
import com.aldebex.sol3d.log.Logger;

class AdClosedListener extends AdListener {

	final AdViewCreator creator;

	AdClosedListener(AdViewCreator creator) {
		this.creator = creator;
	}

	@Override
	public void onAdClosed() {
		Logger.info("Front", "onAdClosed");
		creator.front.loadInterstitialAd();
	}
}
