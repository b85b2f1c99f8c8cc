/*
 * Refreshes the score label on each tick. In single-player mode it shows the elapsed play time; in
 * multiplayer mode it shows the online label and the score. While a banner hide time is set, each
 * tick also updates ad visibility.
 */
package com.aldebex.sol3d;

import android.os.SystemClock;

import com.aldebex.sol3d.actor.Deck;

/**
 * Ticks once per second: every run reposts itself on mainHandler after 1000 ms.
 */
class ClockTask implements Runnable {

	final Front front;

	ClockTask(final Front front) {
		this.front = front;
	}

	@Override
	public void run() {
		// Any pending refreshTask is removed from mainHandler before the label is updated.
		Front.mainHandler.removeCallbacks(Front.refreshTask);
		if (Common.multiPlayerMode || Common.instance.timerRunning) {
			long timeGone;
			if (Common.multiPlayerMode) {
				// Multiplayer time is wall-clock time since the shared start time. Single-player
				// time is uptime since resumeTime plus timePlayedSoFar.
				timeGone = System.currentTimeMillis() - Common.multiPlayerStartTime;
			}
			else {
				timeGone = SystemClock.uptimeMillis() - front.resumeTime + Common.instance.timePlayedSoFar;
			}
			String timerText;
			if (Common.instance.timerInvalid) {
				timerText = "--:--";
			}
			else if (Deck.instance.dealState > 0) {
				// While a deal is in progress, the clock restarts on every tick: resumeTime moves
				// to now and timePlayedSoFar is cleared. Play time therefore counts from the last
				// tick of the deal.
				front.resumeTime = SystemClock.uptimeMillis();
				Common.instance.timePlayedSoFar = 0;
				timerText = "0";
			}
			else {
				// While the deck is busy, the label stays at timePlayedSoFar. Otherwise 250 ms is
				// added to timeGone before formatting.
				timerText = Deck.instance.busyCount > 0 ? Common.formatTime(Common.instance.timePlayedSoFar, true) : Common.formatTime(timeGone + 250, false);
			}
			if (Common.multiPlayerMode) {
				front.setScoreLabelRes(R.string.front_Online);
				front.updateScoreValue();
			}
			else {
				front.setScoreLabel(timerText);
			}
		}
		if (front.bannerHideTime > 0) {
			front.updateAdVisibility();
		}
		// Always reposts, so the tick stops only when this task is removed from mainHandler.
		Front.mainHandler.postDelayed(this, 1000);
	}
}
