/*
 * Builds the text for Front's score view from Common.instance.getScore(). In scoring mode 2
 * outside multiplayer the text gets a dollar prefix. In multiplayer a time bonus is added and the
 * total is stored in multiPlayerScore.
 */
package com.aldebex.sol3d;

import com.aldebex.sol3d.actor.Deck;
import com.aldebex.sol3d.log.Logger;

class ScoreTextTask implements Runnable {

	final Front front;

	ScoreTextTask(final Front front) {
		this.front = front;
	}

	@Override
	public void run() {
		try {
			int scoreNumber = Common.instance.getScore();
			String scoreText = "";
			if (Common.instance.scoringMode == 2 && !Common.multiPlayerMode) {
				scoreText = "$";
			}
			if (Common.multiPlayerMode) {
				if (Deck.instance.dealState > 0) {
					// While dealing, the multiplayer start time is reset to now, so the bonus
					// restarts at its full 300.
					Common.multiPlayerStartTime = System.currentTimeMillis();
					Common.instance.settingsDirty = true;
				}
				long timeGone = System.currentTimeMillis() - Common.multiPlayerStartTime;
				long boardTime = Deck.instance.busyCount > 0 ? Common.instance.timePlayedSoFar : timeGone;
				// The bonus is 300 minus the elapsed whole seconds, floored at 0. After 45.9 s it
				// is 300 - 45 = 255; after 400 s it is 0.
				long displayTime = boardTime / 1000;
				if (displayTime > 300) {
					displayTime = 300;
				}
				displayTime = 300 - displayTime;
				scoreNumber += displayTime;
				Common.multiPlayerScore = scoreNumber;
			}
			scoreText += scoreNumber;
			front.scoreText.setText(scoreText);
		}
		catch (Exception | Error e) {
			Logger.error("Front", "tvFrScoreShowScore()", e);
		}
	}
}
