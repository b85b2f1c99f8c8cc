/*
 * Loops the face chooser's selection animation. When it ends, all animations are cleared and it
 * restarts on the view named by selectedFaceId, which must name a view in the chooser.
 */
package com.aldebex.sol3d;

import android.view.animation.Animation;

class DeckFaceChooserAnimListener
  implements Animation.AnimationListener
{
  final DeckFaceChooser chooser;
  
  DeckFaceChooserAnimListener(DeckFaceChooser deckFaceChooser)
  {
    chooser = deckFaceChooser;
  }
  
  public void onAnimationEnd(Animation animation)
  {
    chooser.clearAnimations();
    chooser.findViewById(chooser.selectedFaceId).startAnimation(animation);
  }
  
  public void onAnimationRepeat(Animation animation) {}
  
  public void onAnimationStart(Animation animation) {}
}
