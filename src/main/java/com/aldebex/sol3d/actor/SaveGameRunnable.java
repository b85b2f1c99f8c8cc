package com.aldebex.sol3d.actor;

import com.aldebex.sol3d.Common;
import com.aldebex.sol3d.log.GameDatabase;
import com.aldebex.sol3d.solve.Solver;

class SaveGameRunnable
  implements Runnable
{
  final Deck deck;
  
  SaveGameRunnable(Deck owner)
  {
    deck = owner;
  }
  
  public void run()
  {
    // Each guard leaves pendingSync set, so a later run retries the save. The savingGame flag
    // stops a second run from overlapping one in progress.
    if (!Common.instance.pendingSync) {
      return;
    }
    if (deck.isUpdating()) {
      return;
    }
    if (!deck.verifyIntegrity()) {
      return;
    }
    if (deck.savingGame) {
      return;
    }
    deck.savingGame = true;
    Common.reserved("Deck", "SaveGame", "request", 1);
    // The game, the move history and the solver state are written together inside one update.
    deck.beginUpdate("Deck.SaveGame");
    Common.reserved("Deck", "SaveGame", "granted", 2);
    GameDatabase.instance.saveGame("local", deck.pileState, deck.cards, deck.wasteOffset, deck.gameWon);
    deck.history.save("play");
    Solver.instance.saveState();
    deck.endUpdate("Deck.SaveGame");
    Common.reserved("Deck", "SaveGame", "done", 3);
    // The pending flag is cleared only after every part has been written.
    Common.instance.pendingSync = false;
    deck.savingGame = false;
  }
}
