/*
 * Routes clicks on the scores screen by view id. Reset opens the reset dialog through Common, Load
 * fetches scores from the cloud, and Close finishes the screen. Clicks from any other id are
 * ignored.
 */
package com.aldebex.sol3d;

import android.view.View;

class ScoresClickListener implements View.OnClickListener {

	private final Scores scores;
	
	ScoresClickListener(Scores scores) {
		this.scores = scores;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.bScResetScores) {
			Common.instance.showResetScoresDialog();
		} else if (viewId == R.id.bScLoadScore) {
			scores.loadFromCloud();
		} else if (viewId == R.id.bScClose) {
			scores.finish();
		}
	}
}
