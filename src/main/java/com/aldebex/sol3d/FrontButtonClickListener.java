package com.aldebex.sol3d;

import android.os.SystemClock;
import android.view.View;

import com.aldebex.sol3d.actor.Deck;

class FrontButtonClickListener implements View.OnClickListener {

	final Front front;

	FrontButtonClickListener(Front front) {
		this.front = front;
	}

	@Override
	public void onClick(View view) {

		front.checkScoringChange();

		int i=view.getId();

		// New Game and Replay refresh the buttons first and act only when the game is won.
		if (i==R.id.bFrNewGame) {
			front.updateNewGameButtons();
			if (Deck.instance.gameWon) front.handleSolutionRequest();
		}
		else if (i==R.id.bFrReplay) { front.updateNewGameButtons(); if (Deck.instance.gameWon) Deck.instance.redeal(); }
		else if (i==R.id.ivFrMenu) {
			// Opening or closing the main menu always hides the undo/redo submenu.
			front.quitButton.setFocusableInTouchMode(false);
			front.subMenuLayout.setVisibility(View.GONE);
			front.setMenuVisible(!front.isMenuVisible());
		}
		else if (i==R.id.ivFrSound) {
			// The toggled sound setting is saved at once.
			Common.instance.soundEnabled=!Common.instance.soundEnabled;
			Common.instance.settingsDirty=true;
			Common.instance.saveSettings();
			front.updateSoundIcon();
		}
		else if (i==R.id.ivFrHint) Deck.instance.displayNextHint(true);
		else if (i==R.id.ivFrUndo) {

			// Undo runs only when no deal is in progress and nothing is busy; the renderer's idle
			// count is reset first.
			if (Deck.instance.dealState==0 && Deck.instance.busyCount==0) {

				front.backPressStart = SystemClock.uptimeMillis();

				if (front.renderer.idleFrames>0) front.renderer.idleFrames=0;
				Deck.instance.undo(true);

			}
		} else if (i==R.id.ivFrRedo) {

			// Only the idle-count reset is guarded here; redo runs in any state.
			if (Deck.instance.dealState==0 && Deck.instance.busyCount == 0) {
				if (front.renderer.idleFrames>0) front.renderer.idleFrames=0;
			}
			Deck.instance.redo(true);

		}
	}
}
