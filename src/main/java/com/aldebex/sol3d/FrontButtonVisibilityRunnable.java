/*
 * Shows the floating new-game and replay buttons while the current game is won and hides them
 * otherwise; as a Runnable, it can be posted to the UI thread.
 */
package com.aldebex.sol3d;

import android.view.View;

import com.aldebex.sol3d.actor.Deck;

class FrontButtonVisibilityRunnable implements Runnable {

	final Front front;

	FrontButtonVisibilityRunnable(Front front) {
		this.front = front;
	}

	public void run() {
		front.floatNewGame.setVisibility(Deck.instance.gameWon ? View.VISIBLE : View.GONE);
		front.floatReplay.setVisibility(Deck.instance.gameWon ? View.VISIBLE : View.GONE);
	}
}
