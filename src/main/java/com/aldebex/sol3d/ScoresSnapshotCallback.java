/*
 * Handles the result of opening a saved-game snapshot. On success it reads the bytes into the
 * shared Scores.stats. It then copies draw mode, scoring mode and score into Common, saves the
 * settings, and refreshes the score labels. Every path ends by dismissing the progress dialog,
 * either in the catch or at the end of loadSnapshot.
 */
package com.aldebex.sol3d;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.snapshot.Snapshots;
import com.aldebex.sol3d.log.Logger;

class ScoresSnapshotCallback implements ResultCallback<Snapshots.OpenSnapshotResult> {

	private final Scores scores;
	
	ScoresSnapshotCallback(Scores scores) {
		this.scores = scores;
	}

	@Override
	public void onResult(Snapshots.OpenSnapshotResult t) {
		loadSnapshot(t);
	}

	public void loadSnapshot(Snapshots.OpenSnapshotResult open) {
	    // Check the result of the open operation
	    if (open.getStatus().isSuccess()) {
	        try {
		        // readFully returns the whole snapshot. fromJson only logs a JSONException and
		        // keeps the old stats, so just other failures, such as a read error or a bad
		        // number, reach this catch.
		        byte[] data = open.getSnapshot().getSnapshotContents().readFully();
		        Scores.stats.fromJson(new String(data));
	        } catch (Exception | Error e) {
		    	Logger.error("Scores", "savedGamesLoad() 1", e);
				Common.instance.showResMessageShort(R.string.scores_Failed_Load);
				scores.dismissProgressDialog();
				// Returning early skips the settings update, so a failed read leaves Common's draw
				// and scoring modes unchanged.
				return;
	        }
	        Common.instance.drawThreeCards = Scores.stats.draw3Cards;
	        Common.instance.scoringMode = Scores.stats.scoringMode;
	        // Both flags are set before saveSettings so the copied draw and scoring modes are
	        // marked as changed when the settings are written.
	        Common.instance.scoringChanged = true;
        	Common.instance.settingsDirty = true;
        	Common.instance.saveSettings();
	        Scores.suppressRecording = true;
	        Common.instance.setScore(Scores.stats.score);
	        Common.instance.showShortToastRes(R.string.scores_Score_loaded);
	        scores.refreshLabels();
	    }
	    else {
	    	//If the score failed to load
			Common.instance.showShortToastRes(R.string.scores_Failed_Load);
	    }
	    // Reached after a successful load and after a failed open status. The catch path has
	    // already dismissed the dialog and returned.
	    scores.dismissProgressDialog();
	}
}
