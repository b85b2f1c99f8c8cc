package com.aldebex.sol3d;

import android.view.MotionEvent;
import android.view.View;

import com.aldebex.sol3d.log.Logger;

class ScoresTouchListener implements View.OnTouchListener {

	final Scores scores;

	ScoresTouchListener(Scores scores) {
		this.scores = scores;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// touchMode is 1 after one finger goes down and 2 once a second finger is more than 10
		// px from the first. Lifting any finger resets it to 0.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			scores.firstPoint.set(event.getX(), event.getY());
			scores.touchMode = 1;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			scores.startSpread = scores.pointerDistance(event);
			// A spread of 10 px or less is ignored, which keeps the divisor used during moves away
			// from zero.
			if (scores.startSpread > 10f) {
				scores.pointerMidpoint(scores.midPoint, event);
				scores.touchMode = 2;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			scores.touchMode = 0;
			break;
		case MotionEvent.ACTION_UP:
			scores.touchMode = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (scores.touchMode == 2) {
				// The zoom factor is the current spread over the starting spread: 100 px at the
				// start and 150 px now gives 1.5. Zoom is centred on the two fingers' midpoint.
				float scale = scores.pointerDistance(event) / scores.startSpread;
				scores.applyZoom(scale, scale, scores.midPoint);
			}
			break;
		}
		try {
			// Each touch event sleeps 16 ms on the calling thread.
			Thread.sleep(16);
		} catch (Exception | Error e) {
			Logger.error("Scores", "OnTouchListener", e);
		}
		return true;
	}
}
