/*
 * Shows the interstitial ad unless Front reports it hidden, or fewer than three games have been
 * played with a nonzero scoring mode. Before showing the ad, it records the show time and mutes
 * media volume.
 */
package com.aldebex.sol3d;

import android.os.SystemClock;

import com.aldebex.sol3d.log.Logger;

class ShowAdTask implements Runnable {

	final Front front;

	ShowAdTask(final Front front) {
		this.front = front;
	}

	@Override
	public void run() {
		Logger.debug("Front", "ShowAd 1");
		try {
			// With scoring mode 0 the play count is ignored, so an ad can show from the first
			// game.
			if (Scores.totalPlayed() < 3 && Common.instance.scoringMode != 0) {
				return;
			}
			Logger.debug("Front", "ShowAd 2");

			Logger.debug("Front", "ShowAd 4");
			if (front.isInterstitialHidden()) {
				return;
			}
			Logger.debug("Front", "ShowAd 5");
			front.interHideTime = SystemClock.uptimeMillis();
			front.muteMediaVolume();
			front.interstitialAd.show();
			Logger.debug("Front", "ShowAd 6");
		}
		catch (Exception | Error e) {
			// Any exception or error is logged, and no ad is shown if the failure happens before
			// show().
			Logger.error("Front", "showInterstitialAd()", e);
		}
	}
}
