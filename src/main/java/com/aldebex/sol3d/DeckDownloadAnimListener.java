/*
 * Keeps an animation looping on the download screen's selected view. When a run ends, all
 * animations are cleared and the same one restarts on that view; nothing happens while
 * selectedViewId is 0.
 */
package com.aldebex.sol3d;

import android.view.animation.Animation;

class DeckDownloadAnimListener
  implements Animation.AnimationListener
{
  final DeckDownload download;
  
  DeckDownloadAnimListener(DeckDownload deckDownload)
  {
    download = deckDownload;
  }
  
  public void onAnimationEnd(Animation animation)
  {
    download.clearAllAnimations();
    if (download.selectedViewId != 0) {
      download.findViewById(download.selectedViewId).startAnimation(animation);
    }
  }
  
  public void onAnimationRepeat(Animation animation) {}
  
  public void onAnimationStart(Animation animation) {}
}
