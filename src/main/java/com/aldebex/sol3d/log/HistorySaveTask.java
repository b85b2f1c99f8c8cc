/*
 * Stores the solve difficulty, whether the solution was paid for, and the played list as one row
 * of the "history" table, on a worker thread started by GameDatabase.saveHistory.
 */
package com.aldebex.sol3d.log;

import android.content.ContentValues;

import java.util.Arrays;

class HistorySaveTask implements Runnable {

    final GameDatabase database;
    final int difficulty;
    final boolean paidForSolution;
    final int[] played;

    HistorySaveTask(GameDatabase database,
                    int difficulty,
                    boolean paidForSolution,
                    int[] played)
    {
        this.database = database;
        this.difficulty = difficulty;
        this.paidForSolution = paidForSolution;
        this.played = played;
    }

    @Override
    public void run() {
        ContentValues cv = new ContentValues();

        // The fixed key keeps a single row, the one GameDatabase.loadHistory queries.
        String primaryKey = "current";
        cv.put("history_key", primaryKey);
        cv.put("SolveDifficulty", difficulty);
        cv.put("SolvePaidForSolution", paidForSolution ? 1 : 0);
        // The list is stored as bracketed text that parseIntArray reads back.
        cv.put("Played", Arrays.toString(played));
        database.insertOrUpdate("history", "history_key", primaryKey, cv);
    }
}
