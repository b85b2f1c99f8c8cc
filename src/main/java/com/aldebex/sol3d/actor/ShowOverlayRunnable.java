/*
 * Shows the floating new-game and replay views and hides the sub-menu, provided the new-game view
 * exists. It then shows the long explosion message when both showExplodeMessage and
 * showWinningAnim are set. Front.instance must already be set when this runs.
 */
package com.aldebex.sol3d.actor;

import android.view.View;
import android.widget.Toast;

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
    if (Front.instance.floatNewGame != null)
    {
      Front.instance.floatNewGame.setVisibility(View.VISIBLE);
      Front.instance.floatReplay.setVisibility(View.VISIBLE);
      Front.instance.subMenuLayout.setVisibility(View.GONE);
    }
    if ((Common.instance.showExplodeMessage) && (Common.instance.showWinningAnim)) {
      Common.instance.showResMessage(R.string.explosion_message, Toast.LENGTH_LONG);
    }
  }
}
