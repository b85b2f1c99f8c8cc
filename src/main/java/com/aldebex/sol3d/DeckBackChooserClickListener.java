/*
 * Handles clicks in the deck back chooser. Close finishes the chooser. The custom slot selects an
 * already loaded custom back, or otherwise opens Cropper to pick an image. Any other view is
 * passed to selectDeckBack.
 */
package com.aldebex.sol3d;

import android.content.Intent;
import android.view.View;

import com.aldebex.sol3d.actor.CardImages;

class DeckBackChooserClickListener
  implements View.OnClickListener
{
  final DeckBackChooser chooser;
  
  DeckBackChooserClickListener(DeckBackChooser deckBackChooser)
  {
    chooser = deckBackChooser;
  }
  
  public void onClick(View view)
  {
    int id = view.getId();
    if (id == R.id.bBcClose) {
      chooser.finish();
    } else if (id == R.id.ivBcCustom) {
      if ((CardImages.customBackLoaded) && (chooser.selectedViewId != R.id.ivBcCustom)) {
        chooser.selectDeckBack(R.id.ivBcCustom);
      } else {
        chooser.startActivityForResult(new Intent(chooser.getApplicationContext(), Cropper.class), DeckBackChooser.PICK_IMAGE_REQUEST_CODE);
      }
    } else {
      int previousId = chooser.selectedViewId;
      chooser.selectDeckBack(id);
      // The selection animation starts only on the first selection, when the selection goes from 0
      // to a view.
      if ((previousId == 0) && (chooser.selectedViewId != 0)) {
        chooser.findViewById(chooser.selectedViewId).startAnimation(chooser.selectAnimation);
      }
      // A second click on the back that is already selected closes the chooser, except for the
      // custom slot, which opens Cropper instead.
      if ((previousId == chooser.selectedViewId) && (chooser.selectedViewId != R.id.ivBcCustom)) {
        chooser.finish();
      }
    }
  }
}
