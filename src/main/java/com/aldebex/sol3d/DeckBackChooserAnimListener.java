/*
 * Keeps the selection animation looping on the chosen deck back. When a run ends, every animation
 * in the chooser is cleared and the same animation restarts on the selected view, but only if a
 * view is selected and can still be found.
 */
package com.aldebex.sol3d;

import android.view.View;
import android.view.animation.Animation;

class DeckBackChooserAnimListener
  implements Animation.AnimationListener
{
  final DeckBackChooser chooser;
  
  DeckBackChooserAnimListener(DeckBackChooser deckBackChooser)
  {
    chooser = deckBackChooser;
  }
  
  public void onAnimationEnd(Animation animation)
  {
    chooser.clearAllAnimations();
    if (chooser.selectedViewId != 0)
    {
      View selectedView = chooser.findViewById(chooser.selectedViewId);
      if (selectedView != null) {
        chooser.findViewById(chooser.selectedViewId).startAnimation(animation);
      }
    }
  }
  
  public void onAnimationRepeat(Animation animation) {}
  
  public void onAnimationStart(Animation animation) {}
}
