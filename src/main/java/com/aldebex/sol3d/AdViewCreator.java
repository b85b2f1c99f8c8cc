/*
 * Creates the banner and interstitial ads for the front screen, running as a task posted on a
 * handler so it can reschedule itself. Each run stops at once while the app is backgrounded. It
 * waits again if the screen was touched within the last two seconds. Otherwise it builds both ads,
 * unless they already exist or the pro flag is set. The banner is pinned to the bottom-left of the
 * front layout, and each ad gets a listener that reaches the front screen through this creator.
 */
package com.aldebex.sol3d;

import android.os.Handler;
import android.os.SystemClock;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.aldebex.sol3d.log.Logger;

class AdViewCreator implements Runnable {

	final Front front;
	final Handler handler;

	AdViewCreator(Front front, Handler handler) {
		this.front = front;
		this.handler = handler;
	}

	@Override
	public void run() {

		if (Front.backgrounded) return;

		front.startTime=SystemClock.uptimeMillis();

		// Wait until two seconds after the last touch
		float delay=SystemClock.uptimeMillis()-front.lastTouchTime;
		// Example: a last touch 500 ms ago gives a delay of 500, so the run is reposted for a full
		// 2000 ms, not the remaining 1500.
		if (delay<2000) {
			Logger.info("Front","CreateAdView() delaying "+delay);
			handler.postDelayed(this, 2000);
			return;
		}

		Logger.info("Front","CreateAdView() running");

		// The null check means the ads are built at most once per front screen, however often this
		// task runs.
		if (front.bannerAd==null && !Common.proVersion) {
			MobileAds.initialize(front, "ca-app-pub-0000000000000000~0000000000");
			front.bannerAd = new AdView(front);

			front.bannerAd.setAdSize(front.adMobBannerSize);
			front.bannerAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			front.bannerAd.setAdListener(new AdOpenedListener(this));

			front.interstitialAd = new InterstitialAd(front);
			front.interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
			front.interstitialAd.setAdListener(new AdClosedListener(this));

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			front.frontLayout.addView(front.bannerAd, params);
			// Both loads start only after the banner is attached to the layout and both listeners
			// are set.
			front.loadBannerAd(); front.loadInterstitialAd();

		}

	}
}
