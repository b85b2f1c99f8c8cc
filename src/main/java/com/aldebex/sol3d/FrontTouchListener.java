package com.aldebex.sol3d;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.aldebex.sol3d.actor.Deck;

/**
 * Consumes every touch on the game view.
 */
class FrontTouchListener implements View.OnTouchListener {

	final Front front;

	FrontTouchListener(Front front) {
		this.front = front;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		if (front.renderer.idleFrames>0) front.renderer.idleFrames=0;

		// lastTouchTime holds the time of the last touch event; AdViewCreator waits two seconds after
		// it.
		front.lastTouchTime=SystemClock.uptimeMillis();
		if (event.getAction()==MotionEvent.ACTION_DOWN) front.renderer.touchCount++;

		front.checkScoringChange();

		if (event.getAction()==MotionEvent.ACTION_UP) front.setMenuVisible(false);

		if (Deck.instance.busyCount > 0) {

			if (Common.instance.showWinningAnim) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// After this shift, touchStartTime-previousTouchStartTime is the gap between the last
					// two presses.
					front.previousTouchStartTime=front.touchStartTime;
					front.touchStartTime = SystemClock.uptimeMillis();
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					// If all cards are where they should be then move to winning mode
					if (Deck.instance.allCardsSettled()) Deck.instance.startWinAnimation();
					else { // Scatter cards
						// Add extra if double tap on screen
						if (front.touchStartTime-front.previousTouchStartTime<300) { for (int k=0;k<10;k++) Deck.instance.dealRandomCards(true); }
						else Deck.instance.dealRandomCards(false);
					}
				}
			}

			front.pauseBriefly();
			return true;
		}
		else if (Deck.instance.gameWon) return true;

		if (event.getAction()==MotionEvent.ACTION_UP) {
			if (Deck.instance.dealState==0 && Deck.instance.busyCount == 0) {
				// Release selects; clearing trackingTouch here stops movement tracking once the
				// finger lifts.
				front.trackingTouch=false;
				Deck.instance.handleSelection((int)event.getX(), (int)event.getY(), true);
			}
		}

		// Track movement once the touch has been held for more than 250ms
		if (front.trackingTouch && SystemClock.uptimeMillis()-front.holdStartTime>250) {
			Deck.instance.trackMovement((int)event.getX(), (int)event.getY());
		}

		if (event.getAction()==MotionEvent.ACTION_DOWN) {

			// While dealing, a press deals the next cards instead of selecting.
			if (Deck.instance.dealState>0) { Deck.instance.dealNext(); front.pauseBriefly(); return true; }
			else {
				front.trackingTouch=true;
				// holdStartTime holds the press time for the 250 ms hold check.
				front.holdStartTime=SystemClock.uptimeMillis();
				Deck.instance.handleSelection((int)event.getX(), (int)event.getY(), false);
			}

		}

		Deck.instance.updateAdVisibility();

		front.pauseBriefly();

		return true;
	}
}
