/*
 * Writes the player's stats to a Google Play Games saved game in the background. doInBackground
 * checks sign-in and copies the score and game modes into Scores.stats. It then serialises the
 * stats, opens the named snapshot, writes the bytes, sets the cover, description and played time,
 * and commits. Each step that fails logs and returns false. onPostExecute logs the outcome on the
 * UI thread.
 */
package com.aldebex.sol3d;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.aldebex.sol3d.log.Logger;

class SaveSnapshotTask extends AsyncTask<Void,Void,Boolean> {
    final Common owner;
    final int score;
    final String fileName;
    final Bitmap cover;
    final String description;
    final long playedTime;

    SaveSnapshotTask(Common parent, int score, String fileName, Bitmap cover, String description, long playedTime) {
        owner = parent;
        this.score = score;
        this.fileName = fileName;
        this.cover = cover;
        this.description = description;
        this.playedTime = playedTime;
    }

    protected void onPreExecute() {
        Logger.info("Common","Save starting");
    }

    /**
     * Runs off the UI thread, so the blocking await calls below are allowed; any failure returns
     * false rather than throwing.
     */
    protected Boolean doInBackground(Void... params) {
        try{
            // If the player is not signed in, the save ends before the stats are touched.
            if (!Front.instance.isSignedIn()){
                return false;
            }}
        catch (Exception | Error e){
            Logger.error("Common","doInBackground() GPSignIn",e);
            return false;
        }

        // Scores.stats is a shared static object; the score and game modes written here stay in it
        // after the task.
        Scores.stats.score = score;
        Scores.stats.draw3Cards = owner.drawThreeCards;
        Scores.stats.scoringMode = owner.scoringMode;
        // The bytes are taken right after the fields are set, so they carry this save's score and
        // modes.
        final byte[] data = Scores.stats.toBytes();

        try{
            // The true argument creates the snapshot if no file of that name exists.
            Snapshots.OpenSnapshotResult openSnapshotResult =
                    Games.Snapshots.open(Front.instance.getApiClient(), fileName, true).await();

            if (!openSnapshotResult.getStatus().isSuccess()) {
                Logger.warn("Common","Could not open Snapshot for migration.");
                return false;
            }

            Snapshot snapshot = openSnapshotResult.getSnapshot();
            snapshot.getSnapshotContents().writeBytes(data);
            // Starts from the existing metadata, so only the cover, description and played time
            // change.
            SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                    .fromMetadata(snapshot.getMetadata())
                    .setCoverImage(cover)
                    .setDescription(description)
                    .setPlayedTimeMillis(playedTime)
                    .build();

            Snapshots.CommitSnapshotResult commitSnapshotResult =
                    Games.Snapshots.commitAndClose(Front.instance.getApiClient(), snapshot, metadataChange).await();

            if (!commitSnapshotResult.getStatus().isSuccess()) {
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

    protected void onPostExecute(Boolean result) {
        reportResult(result);
    }

    /**
     * result is never null here, because doInBackground only returns true or false.
     */
    protected void reportResult(Boolean result) {
        if (result) {
            Logger.info("Common","Saved sucessful");
        } else {
            Logger.warn("Common","Saved failed");
        }
    }

}
