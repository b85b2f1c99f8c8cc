/*
 * Writes one saved deal to the "game" table on a worker thread started by GameDatabase.saveGame.
 * run flattens the 14 piles of the deal, the face-down and face-up counts of each pile and each
 * card's seat into bracketed lists of ints via Arrays.toString, which GameDatabase.parseIntArray
 * reads back. It then writes or replaces the row for the game key.
 */
package com.aldebex.sol3d.log;

import android.content.ContentValues;

import com.aldebex.sol3d.actor.Actor;
import com.aldebex.sol3d.solve.GameState;

import java.util.Arrays;

class GameSaveTask implements Runnable {

    final GameDatabase database;
    final String gameKey;
    final GameState deal;
    final Actor[] cards;
    final int offsetPile9Top;
    final boolean gameOver;

    GameSaveTask(GameDatabase database,
          String gameKey,
          GameState deal,
          Actor[] cards,
          int offsetPile9Top,
          boolean gameOver) {
      this.database   = database;
      this.gameKey    = gameKey;
      this.deal       = deal;
      this.cards      = cards;
      this.offsetPile9Top   = offsetPile9Top;
      this.gameOver   = gameOver;
    }

    @Override
    public void run() {
        ContentValues cv = new ContentValues();
        cv.put("game_key", gameKey);

        // Copy each card pile into an array that can be stored as a string.
        int[] card = new int[52];
        int[] nFaceDowns = new int[14];
        int[] nFaceUps = new int[14];
        for (int iPile = 0; iPile < 14; iPile++) {
            for (int iCard = 0; iCard < 52; iCard++) {
                // Each row of cardGrid and the cards array must hold at least 52 entries; a
                // shorter one throws on this thread, and nothing here catches it.
                card[iCard] = deal.cardGrid[iPile][iCard];
            }

            // Reusing card for every pile works because the string is built at once, before the
            // next pass overwrites the array.
            cv.put("Pile" + iPile, Arrays.toString(card));
            nFaceDowns[iPile] = deal.hidden[iPile];
            nFaceUps[iPile] = deal.exposed[iPile];
        }

        cv.put("FaceDowns", Arrays.toString(nFaceDowns));
        cv.put("FaceUps", Arrays.toString(nFaceUps));

        for (int iCard = 0; iCard < 52; iCard++) {
            card[iCard] = cards[iCard].getSeat();
        }

        cv.put("Cards", Arrays.toString(card));

        cv.put("OffsetPile9Top", offsetPile9Top);
        cv.put("GameOver", gameOver ? 1 : 0);

        database.insertOrUpdate("game", "game_key", gameKey, cv);
    }
}
