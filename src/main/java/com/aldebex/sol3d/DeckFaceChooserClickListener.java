/*
 * Handles clicks on the deck face chooser. Close finishes it. The download and change-back entries
 * finish it and open the download screen or the back chooser. The three face images select that
 * face, and clicks on any other view are ignored.
 */
package com.aldebex.sol3d;

import android.view.View;

class DeckFaceChooserClickListener
  implements View.OnClickListener
{
  final DeckFaceChooser chooser;
  
  DeckFaceChooserClickListener(DeckFaceChooser deckFaceChooser)
  {
    chooser = deckFaceChooser;
  }
  
  public void onClick(View view)
  {
    int id = view.getId();
    if (id == R.id.bFcClose)
    {
      chooser.finish();
    }
    else
    {
      if (id == R.id.ivFcDownload)
      {
        chooser.finish();
        Common.openActivity(DeckDownload.class);
        return;
      }
      if ((id == R.id.tvFcChangeBack) || (id == R.id.ivFcChangeBack))
      {
        chooser.finish();
        Common.openActivity(DeckBackChooser.class);
        return;
      }
      if ((id == R.id.ivFcFace0) || (id == R.id.ivFcFace1) || (id == R.id.ivFcFace2)) {
        chooser.selectFace(view.getId());
      }
    }
  }
}
