package com.aldebex.sol3d;

import com.google.android.gms.common.api.ae;
import com.google.android.gms.common.api.af;
import com.google.android.gms.games.snapshot.g;
import com.aldebex.sol3d.log.Logger;

class ScoresSnapshotCallback implements af {

	private final Scores scores;
	
	ScoresSnapshotCallback(Scores scores) {
		this.scores = scores;
	}

	@Override
	public void a(ae t) {
		loadSnapshot((g) t);
	}

	public void loadSnapshot(g open) {
	    // Check the result of the open operation
	    if (open.b().d()) {
	        try {
		        byte[] data = open.c().c().d();
		        // The bytes are decoded with the platform default charset, which is the same
		        // charset SaveData.toBytes uses to encode them.
		        Scores.stats.fromJson(new String(data));
	        } catch (Exception | Error e) {
		    	Logger.error("Scores", "savedGamesLoad() 1", e);
				Common.instance.showResMessageShort(R.string.scores_Failed_Load);
				scores.dismissProgressDialog2();
				return;
	        }
	        // Settings from the loaded stats overwrite the current ones and are saved before the
	        // score is applied.
	        Common.instance.drawThreeCards = Scores.stats.draw3Cards;
	        Common.instance.scoringMode = Scores.stats.keyStyle;
	        Common.instance.scoringChanged = true;
        	Common.instance.settingsDirty = true;
        	Common.instance.saveSettings();
	        // The flag is set before setScore, so it is already in place when the loaded score is
	        // applied.
	        Scores.suppressRecording = true;
	        Common.instance.setScore(Scores.stats.score);
	        Common.instance.showShortToastRes(R.string.scores_Score_loaded);
	        scores.refreshLabels();
	    }
	    else {
	    	//If the score failed to load
			Common.instance.showShortToastRes(R.string.scores_Failed_Load);
	    }
	    scores.dismissProgressDialog2();
	}
}
