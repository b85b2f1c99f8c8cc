/*
 * Runs on the UI thread once the renderer has gone idle. If the deck fails its integrity check,
 * the saved game is reloaded and the renderer's idle state is cleared. Otherwise the game state
 * and settings are saved.
 */
package com.aldebex.sol3d;

import com.aldebex.sol3d.actor.Deck;

class DeckResetTask implements Runnable {

	final GameRenderer renderer;

	DeckResetTask(final GameRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public void run() {
		if (!Deck.instance.verifyIntegrity()) {
			Common.instance.loadSavedGame();
			// Clearing idleCheckPosted lets the renderer post this check again after its next idle
			// stretch; on the save path the flag stays set.
			renderer.idleCheckPosted = false;
			renderer.idleFrames = 0;
		}
		else {
			Common.instance.flushGameState();
			Common.instance.saveSettings();
		}
	}
}
