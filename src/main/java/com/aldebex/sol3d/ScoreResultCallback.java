package com.aldebex.sol3d;

import com.google.android.gms.common.api.ae;
import com.google.android.gms.common.api.af;
import com.google.android.gms.games.a.m;

class ScoreResultCallback implements af {

    final Common owner;

    ScoreResultCallback(Common parent){
        owner = parent;

    }

    @Override
    public void a(ae loadScoreResult) {
        checkHighScore((m)loadScoreResult);
    }

    /**
     * Shows the new-high-score toast only when result is non-null, sign-in is confirmed,
     * checkForNewHighScore agrees and the current score exceeds the value read from result.
     */
    public void checkHighScore(m result){
        if (result!=null && Front.instance.checkGpsSignIn()){

            if (owner.hasValidResult(result)){
                if (owner.getScore()>result.c().e()){
                    //new PB set in this game
                    owner.showShortToastRes(R.string.GPS_NewHighScore);
                }

            }
        }
    }
}
