/*
 * Handles a dialog button press by doing nothing, whichever button was chosen. The Scores
 * reference is kept in a field.
 */
package com.aldebex.sol3d;

import android.content.DialogInterface;

class ScoresDialogListener implements DialogInterface.OnClickListener {

	private final Scores scores;

	ScoresDialogListener(Scores scores) {
		this.scores = scores;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//Empty
	}
}
