package com.aldebex.sol3d;

import android.view.View;

class ScoresLongClickListener implements View.OnLongClickListener {

	private final Scores scores;
	
	ScoresLongClickListener(Scores scores) {
		this.scores = scores;
	}

	@Override
	public boolean onLongClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.bScResetScores) {
			// A long press on Close arms repairArmed. The next long press on Reset opens the repair
			// dialog only if armed, then disarms in either case.
			if (scores.repairArmed) scores.showRepairDialog();
			scores.repairArmed = false;
		} else if (viewId == R.id.bScClose) {
			Common.instance.showShortToastIfActive(".");
			scores.repairArmed = true;
		}
		return true;
	}
}
