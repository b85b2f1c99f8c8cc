package com.aldebex.sol3d.actor;

import com.aldebex.sol3d.Common;
import com.aldebex.sol3d.Front;
import com.aldebex.sol3d.R;

class ShowOverlayRunnable
  implements Runnable
{
  final Deck deck;
  
  ShowOverlayRunnable(Deck owner)
  {
    deck = owner;
  }
  
  public void run()
  {
    // Makes both overlay buttons VISIBLE and hides the sub-menu (GONE).
    if (Front.instance.floatNewGame != null)
    {
      Front.instance.floatNewGame.setVisibility(0);
      Front.instance.floatReplay.setVisibility(0);
      Front.instance.subMenuLayout.setVisibility(8);
    }
    // The explosion message needs both flags set.
    if ((Common.instance.showExplodeMessage) && (Common.instance.showWinningAnim)) {
      Common.instance.showResMessage(R.string.explosion_message, 1);
    }
  }
}
