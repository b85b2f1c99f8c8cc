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
		// The download runs on its own thread, off the UI thread.
		final String code = codeInput.getText().toString();
		new Thread(new Runnable() { public void run() { scores.loadScoreFromServer(code); } }).start();
	}
}
