package com.aldebex.sol3d;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.android.gms.games.b;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.c;
import com.aldebex.sol3d.log.Logger;

/**
 * Saves game stats to a named snapshot. doInBackground runs on a worker thread and returns true
 * only when opening and committing both succeed.
 */
class SaveSnapshotTask extends AsyncTask<Void,Void,Boolean> {
    final Common owner;
    final int slot;
    final String fileName;
    final Bitmap cover;
    final String description;
    final long playedTime;

    SaveSnapshotTask(Common parent, int arg0, String arg1, Bitmap arg2, String arg3, long arg4) {
        owner = parent;
        slot = arg0;
        fileName = arg1;
        cover = arg2;
        description = arg3;
        playedTime = arg4;
    }

    protected void onPreExecute() {
        Logger.info("Common","Save starting");
    }

    protected Boolean doInBackground(Void... params) {
        try{
            // Not being signed in, or a failure while checking, counts as a failed save.
            if (!Front.instance.isSignedIn()){
                return false;
            }}
        catch (Exception | Error e){
            Logger.error("Common","doInBackground() GPSignIn",e);
            return false;
        }

        // Scores.stats is a shared static object; the slot and game modes written here stay in it
        // after the task.
        Scores.stats.score = slot;
        Scores.stats.draw3Cards = owner.drawThreeCards;
        Scores.stats.keyStyle = owner.scoringMode;
        final byte[] data = Scores.stats.toBytes();

        try{
            com.google.android.gms.games.snapshot.g openSnapshotResult =
                    b.q.a(Front.instance.getApiClient(), fileName, true).a();

            if (!openSnapshotResult.b().d()) {
                Logger.warn("Common","Could not open Snapshot for migration.");
                return false;
            }

            Snapshot snapshot = openSnapshotResult.c();
            snapshot.c().a(data);
            com.google.android.gms.games.snapshot.b metadataChange = new c()
                    .a(snapshot.b())
                    .a(cover)
                    .a(description)
                    .a(playedTime)
                    .a();

            com.google.android.gms.games.snapshot.e commitSnapshotResult =
                    b.q.a(Front.instance.getApiClient(), snapshot, metadataChange).a();

            if (!commitSnapshotResult.b().d()) {
                Logger.warn("Common","Failed to commit Snapshot.");
                return false;
            }
        }
        catch (Exception | Error e){
            Logger.error("Common","doInBackground() Snapshot",e);
            return false;
        }

        // No failures
        return true;
    }

    /**
     * Runs on the UI thread; the result is only logged.
     */
    protected void onPostExecute(Boolean result) {
        reportResult(result);
    }

    protected void reportResult(Boolean result) {
        if (result) {
            Logger.info("Common","Saved sucessful");
        } else {
            Logger.warn("Common","Saved failed");
        }
    }

}
