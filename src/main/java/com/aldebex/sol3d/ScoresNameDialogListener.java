package com.aldebex.sol3d;

import android.content.DialogInterface;
import android.widget.EditText;

class ScoresNameDialogListener implements DialogInterface.OnClickListener {

	private final Scores scores;
	final EditText nameInput;

	ScoresNameDialogListener(Scores scores, EditText nameInput) {
		this.scores = scores;
		this.nameInput = nameInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The entered text is the restore code; loadScoreFromServer trims it and ignores an empty one.
		// The download runs on its own thread, off the UI thread.
		final String name = nameInput.getText().toString();
		new Thread(new Runnable() { public void run() { scores.loadScoreFromServer(name); } }).start();
	}
}
