/*
 * Handles long presses on the front screen's controls by view id, giving each a secondary action.
 * These open option or score screens, toggle hints, redeal or undo, start a new game, or show
 * debug output. It always returns true, so the long press is consumed and no normal click follows
 * it.
 */
package com.aldebex.sol3d;

import android.view.View;

import com.aldebex.sol3d.actor.Deck;

class FrontLongClickListener implements View.OnLongClickListener {

	final Front front;

	FrontLongClickListener(Front front) {
		this.front = front;
	}

	@Override
	public boolean onLongClick(View view) {
		int i = view.getId();
		if (i == R.id.ivFrMenu) {
			OptionMain.fullScreen =true;
			Common.openActivity(OptionMain.class);
		} else if (i == R.id.ivFrSound) {
			Common.instance.settingsDirty = true;
			OptionSound.fullScreen = true;
			Common.openActivity(OptionSound.class);
		} else if (i == R.id.ivFrHint) {
			// Turning hints off also clears any hint already on screen.
			Common.instance.showHint = !Common.instance.showHint;
			Common.instance.settingsDirty = true;
			if (!Common.instance.showHint) {
				Deck.instance.clearHint();
			}
		} else if (i == R.id.ivFrUndo) {
			// With the reset option on, a busy deck is redealt; otherwise the front undoes a move,
			// but only if there is undo history.
			if (Common.instance.resetGameLongClickLeft) {
				if (Deck.instance.busyCount > 0) Deck.instance.redeal();
				else if (Deck.instance.hasUndoHistory()) front.undoMove();
			}
			else if (Common.debugMode)
			{
				Common.instance.showShortToastIfActive("Show ad");
				front.interHideTime=0;
				front.showInterstitialAd();
			}
		} else if (i == R.id.ivFrRedo) {
			// This needs both the option and some undo history. A busy deck starts a new game;
			// otherwise handleSolutionRequest runs.
			if (Common.instance.newGameLongClickRight && Deck.instance.hasUndoHistory()) {
				if (Deck.instance.busyCount > 0) front.onNewGame();
				else front.handleSolutionRequest();
			}
		} else if (i == R.id.llFrScore) Common.openActivity(Scores.class);
		else if (i == R.id.miFrAbout) {
			// Resets both ad hide times to zero; in debug mode it also toasts the language and the
			// screen size.
			front.bannerHideTime=0;
			front.interHideTime=0;
			if (Common.debugMode) {
				Common.instance.showShortToast(Common.getLanguage());
				Common.instance.showShortToast("Width:" + Common.screenWidth + "  Height:" + Common.screenHeight);
			}
		}
		return true;
	}
}
