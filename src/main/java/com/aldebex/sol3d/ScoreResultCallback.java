package com.aldebex.sol3d;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.leaderboard.Leaderboards;

class ScoreResultCallback implements ResultCallback<Leaderboards.LoadPlayerScoreResult> {

    final Common owner;

    ScoreResultCallback(Common parent){
        owner = parent;

    }

    @Override
    public void onResult(Leaderboards.LoadPlayerScoreResult loadScoreResult) {
        checkHighScore(loadScoreResult);
    }

    /**
     * Shows the new-high-score toast only when result is non-null, sign-in is confirmed,
     * hasValidResult agrees and the current score exceeds the value read from result.
     */
    public void checkHighScore(Leaderboards.LoadPlayerScoreResult result){
        if (result!=null && Front.instance.checkGpsSignIn()){

            if (owner.hasValidResult(result)){
                if (owner.getScore()>result.getScore().getRawScore()){
                    //new PB set in this game
                    owner.showShortToastRes(R.string.GPS_NewHighScore);
                }

            }
        }
    }
}
