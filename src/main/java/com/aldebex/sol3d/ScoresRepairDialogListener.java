/*
 * Dialog button handler that reads the code typed into codeInput and asks Scores to load the
 * matching score from the server.
 */
package com.aldebex.sol3d;

import android.content.DialogInterface;
import android.widget.EditText;

class ScoresRepairDialogListener implements DialogInterface.OnClickListener {

	private final Scores scores;
	final EditText codeInput;

	ScoresRepairDialogListener(Scores scores, EditText codeInput) {
		this.scores = scores;
		this.codeInput = codeInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The entered text is the restore code; loadScoreFromServer trims it and ignores an empty one.
		String code = codeInput.getText().toString();
		// The which argument is ignored, so any dialog button wired to this listener triggers the
		// load.
		scores.loadScoreFromServer(code);
	}
}
