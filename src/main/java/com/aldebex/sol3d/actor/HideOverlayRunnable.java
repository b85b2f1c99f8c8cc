/*
 * Hides the floating new-game and replay views on Front. It does nothing when no Front instance
 * exists, and any exception or error is logged instead of escaping run.
 */
package com.aldebex.sol3d.actor;

import android.view.View;

import com.aldebex.sol3d.Front;
import com.aldebex.sol3d.log.Logger;

class HideOverlayRunnable
  implements Runnable
{
  final Deck deck;
  
  HideOverlayRunnable(Deck owner)
  {
    deck = owner;
  }
  
  public void run()
  {
    if (Front.instance == null) {
      return;
    }
    try
    {
      Front.instance.floatNewGame.setVisibility(View.GONE);
      Front.instance.floatReplay.setVisibility(View.GONE);
    }
    catch (Exception|Error e)
    {
      Logger.error("Deck", "Replay()", e);
    }
  }
}
