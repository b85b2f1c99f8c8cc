/*
 * Saves the undo list to the "undo" table on a worker thread started by GameDatabase.saveUndo. run
 * splits the MoveRecords into six parallel int arrays (source pile, target pile, card count, flip
 * flag, offset, score) and stores each as bracketed text via Arrays.toString. It adds the count,
 * redeal count and undo pointer, then writes or replaces the row for the undo key. The list is the
 * same object the caller passed, read here without a lock.
 */
package com.aldebex.sol3d.log;

import android.content.ContentValues;

import com.aldebex.sol3d.actor.MoveRecord;

import java.util.ArrayList;
import java.util.Arrays;

class UndoSaveTask implements Runnable {

    final GameDatabase database;
    final ArrayList undoList;
    final String undoKey;
    final int redealCount;
    final int undoPointer;

    UndoSaveTask (GameDatabase database,
                  ArrayList undoList,
                  String undoKey,
                  int redealCount,
                  int undoPointer) {
        this.database       = database;
        this.undoList       = undoList;
        this.undoKey         = undoKey;
        this.redealCount    = redealCount;
        this.undoPointer    = undoPointer;
    }

    @Override
    public void run() {
        // The size is read once; the array sizes and the later check both rely on it.
        int undoCount = undoList.size();
        ContentValues cv = new ContentValues();

        try
        {
            cv.put("undo_key", undoKey);
            cv.put("UndoCount", undoCount);

            // Split the undo data into arrays that can be stored as strings.
            int[] from = new int[undoCount];
            int[] to = new int[undoCount];
            int[] numCards = new int[undoCount];
            int[] flip = new int[undoCount];
            int[] offsetPile9 = new int[undoCount];
            int[] undoScore = new int[undoCount];

            for (int iUndo = 0; iUndo < undoCount; iUndo++)
            {
                // An element that is not a MoveRecord, or an index that is gone because the list
                // shrank, throws and is caught below, so no row is written.
                from[iUndo] = ((MoveRecord)undoList.get(iUndo)).fromPile;
                to[iUndo] = ((MoveRecord)undoList.get(iUndo)).toPile;
                numCards[iUndo] = ((MoveRecord)undoList.get(iUndo)).cardCount;
                flip[iUndo] = ((MoveRecord)undoList.get(iUndo)).flipped ? 1 : 0;
                offsetPile9[iUndo] = ((MoveRecord)undoList.get(iUndo)).offset;
                undoScore[iUndo] = ((MoveRecord)undoList.get(iUndo)).score;
            }

            cv.put("UndoFrom", Arrays.toString(from));
            cv.put("UndoTo", Arrays.toString(to));
            cv.put("UndoNumCards", Arrays.toString(numCards));
            cv.put("UndoFlip", Arrays.toString(flip));
            cv.put("OffsetPile9", Arrays.toString(offsetPile9));
            cv.put("UndoScore", Arrays.toString(undoScore));

            cv.put("UndoRedealCount", redealCount);
            cv.put("UndoPointer", undoPointer);
        }
        catch (Exception | Error e)
        {
            Logger.error("DbAdapter", "SaveUndo()", e);
            // Returning here leaves any earlier row for this key as it was.
            return;
        }

        // Skip the save if the list changed size while its values were being read.
        if (undoCount == undoList.size())
        {
            // With 5 moves read and 6 in the list at this check, nothing is written and the
            // previous row stays.
            database.insertOrUpdate("undo", "undo_key", undoKey, cv);
        }
    }
}
