/*
 * Shows 17 preset card backs and one custom back, and marks the one matching Common's current deck
 * index with a short select animation. Two mirror mappings keep the deck index (0 to 17) and the
 * view id in step: getSelectedViewId turns the stored index into a view id, and selectDeckBack
 * turns a tapped id back into an index. The custom slot shows a thumbnail of
 * CardImages.backgrounds[17] on every resume and whenever an image request returns OK. Its label
 * is shrunk once, after the first focus change, to fit the image width. Settings are saved each
 * time the screen stops.
 */
package com.aldebex.sol3d;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldebex.sol3d.actor.CardImages;
import com.aldebex.sol3d.log.Logger;

public class DeckBackChooser extends Activity {

    /**
     * Request code checked in onActivityResult; it is separate from Cropper's own pick code of
     * 200.
     */
    static int PICK_IMAGE_REQUEST_CODE = 100;

    private final String logTag = "DeckBackChooser";

    /**
     * Id of the highlighted view, or 0 when the current deck index has no matching view, in which
     * case onResume starts no animation.
     */
    int selectedViewId = R.id.ivBcMix1;

    Animation selectAnimation;

    private ImageView customImageView;
    private TextView customLabel;
    /**
     * Cleared on the first focus change so that correctTextWidth runs only once.
     */
    private boolean firstLayoutPending = true;

    private View.OnClickListener clickListener = new DeckBackChooserClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deck_back_chooser);
        Common.currentActivity = this;
        if (Common.reverseLandscape) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        else                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Replaces the Mix1 default with the view that matches the saved deck index.
        selectedViewId = getSelectedViewId();

        customLabel = (TextView) findViewById(R.id.tvBcCustom);
        customImageView = (ImageView) findViewById(R.id.ivBcCustom);
        customImageView.setOnClickListener(clickListener);
        findViewById(R.id.ivBcBlue1).setOnClickListener(clickListener);
        findViewById(R.id.ivBcBlue2).setOnClickListener(clickListener);
        findViewById(R.id.ivBcBlue3).setOnClickListener(clickListener);
        findViewById(R.id.ivBcBlue4).setOnClickListener(clickListener);
        findViewById(R.id.ivBcRed1).setOnClickListener(clickListener);
        findViewById(R.id.ivBcRed2).setOnClickListener(clickListener);
        findViewById(R.id.ivBcRed3).setOnClickListener(clickListener);
        findViewById(R.id.ivBcRed4).setOnClickListener(clickListener);
        findViewById(R.id.ivBcMix1).setOnClickListener(clickListener);
        findViewById(R.id.ivBcMix2).setOnClickListener(clickListener);
        findViewById(R.id.ivBcMix3).setOnClickListener(clickListener);
        findViewById(R.id.ivBcMix4).setOnClickListener(clickListener);
        findViewById(R.id.ivBcMix5).setOnClickListener(clickListener);
        findViewById(R.id.ivBcMix6).setOnClickListener(clickListener);
        findViewById(R.id.ivBcMix7).setOnClickListener(clickListener);
        findViewById(R.id.ivBcMix8).setOnClickListener(clickListener);
        findViewById(R.id.ivBcMix9).setOnClickListener(clickListener);

        Common.instance.setupButton(R.id.bBcClose, clickListener);

        // One 300 ms run with no repeat; the animation listener receives this activity.
        selectAnimation = AnimationUtils.loadAnimation(this, R.anim.card_select);
        selectAnimation.setRepeatMode(Animation.RESTART);
        selectAnimation.setRepeatCount(0);
        selectAnimation.setDuration(300);
        selectAnimation.setAnimationListener( new DeckBackChooserAnimListener(this) );
    } // end onCreate()

    @Override
    public void onPause() {
        super.onPause();

        // Animations are cleared on pause and rebuilt in onResume.
        clearAllAnimations();
    } // end onPause()

    @Override
    public void onResume() {
        super.onResume();
        Common.currentActivity = this;

        // All eighteen views are cleared first, and the animation then starts only on the selected
        // one, so at most one view animates after a resume.
        clearAllAnimations();
        if (selectedViewId != 0) {
            View v = findViewById(selectedViewId);
            v.startAnimation(selectAnimation);
        }

        // Refreshing on every resume picks up a custom back stored in slot 17 while this screen
        // was in the background.
        refreshCustomImage();
    } // end onResume()

    @Override
    public void onStop() {
        super.onStop();

        // Common.instance.saveSettings runs on every stop, after any selectDeckBack calls made on
        // this screen.
        Common.instance.saveSettings();
    } // end onStop()

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Widths are still zero before layout, and correctTextWidth ignores a zero width, so the
        // custom image width is read here on the first focus change, and only then.
        if (!firstLayoutPending) return;
        firstLayoutPending = false;

        int targetWidth = customImageView.getWidth();
        customLabel.setText(R.string.dc_pick_custom_image);
        correctTextWidth(customLabel, targetWidth);
    } // end onWindowFocusChanged()

    // Show a thumbnail of the card area of the custom back image.
    public void refreshCustomImage() {
        try {
            if (CardImages.customBackLoaded) {
                // Slot 17 holds the 256x256 framed image; its left 182x256 part covers the card
                // drawn at 4,4 plus the frame edges, and is scaled to a 35x47 thumbnail. Without a
                // loaded custom back the view keeps its layout image.
                Bitmap croppedImage = Bitmap.createBitmap(CardImages.backgrounds[17], 0,0, 182,256);
                Bitmap smallerImage = Bitmap.createScaledBitmap(croppedImage, 35, 47, true);

                customImageView.setImageBitmap(smallerImage);
            }
        }
        catch (Exception | Error ex) {
          // Failures, such as a null slot 17, are logged and leave the thumbnail as it was.
          Logger.error(logTag, "SetCustomImage()", ex);
        }
    } // end refreshCustomImage()

    // Shrink the text size so that the widest line fits the given width.
    private void correctTextWidth(TextView textView, int width) {
        // A zero width means the view has not been laid out yet, so nothing is changed.
        if (width == 0) return;

        try {
            Paint paint = new Paint();
            Rect bounds = new Rect();

            paint.setTypeface(textView.getTypeface());
            float textSize = textView.getTextSize();
            String text = textView.getText().toString();

            float mTextWidthLimit = width;

            // Splits on LF or CRLF so that each line is measured on its own.
            String [] mTextLines = text.split("\\r?\\n");

            String textLineMax = "";
            int textLineWidthMax = 0;

            paint.setTextSize(textSize);
            for (String line : mTextLines) {
                paint.getTextBounds(line, 0, line.length(), bounds);
                int width_ = bounds.width();
                if (width_ > textLineWidthMax) {
                    textLineWidthMax = width_;
                    textLineMax = line;
                }
            }

            // binary search between 6 and the current text size
            float mLowerTextSize = 6.0f;
            float mHigherTextSize = textSize;
            while ((mHigherTextSize - mLowerTextSize) > 0.25f) {
                float mTargetTextSize = (mHigherTextSize + mLowerTextSize) / 2.0f;
                paint.setTextSize(mTargetTextSize);
                paint.getTextBounds(textLineMax, 0, textLineMax.length(), bounds);

                // An exact match stops the search and keeps that size.
                if (paint.measureText(textLineMax) == mTextWidthLimit) {
                    mLowerTextSize = mTargetTextSize;
                    break;
                }
                if (paint.measureText(textLineMax) > mTextWidthLimit)  mHigherTextSize = mTargetTextSize;
                else mLowerTextSize = mTargetTextSize;
            } // end while

            // The lower bound is the largest probed size that fitted, or 6 px if none did, so text
            // already narrower than the limit ends up just under its original size.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLowerTextSize);
        }
        catch (Exception | Error ex) {
          Logger.error(logTag, "correctWidth()", ex);
        }
    } // end correctTextWidth()

    /**
     * Clears every choice view, so callers need not know which one was animating.
     */
    final void clearAllAnimations() {
        findViewById(R.id.ivBcBlue1).clearAnimation();
        findViewById(R.id.ivBcBlue2).clearAnimation();
        findViewById(R.id.ivBcBlue3).clearAnimation();
        findViewById(R.id.ivBcBlue4).clearAnimation();
        findViewById(R.id.ivBcRed1).clearAnimation();
        findViewById(R.id.ivBcRed2).clearAnimation();
        findViewById(R.id.ivBcRed3).clearAnimation();
        findViewById(R.id.ivBcRed4).clearAnimation();
        findViewById(R.id.ivBcMix1).clearAnimation();
        findViewById(R.id.ivBcMix2).clearAnimation();
        findViewById(R.id.ivBcMix3).clearAnimation();
        findViewById(R.id.ivBcMix4).clearAnimation();
        findViewById(R.id.ivBcMix5).clearAnimation();
        findViewById(R.id.ivBcMix6).clearAnimation();
        findViewById(R.id.ivBcMix7).clearAnimation();
        findViewById(R.id.ivBcMix8).clearAnimation();
        findViewById(R.id.ivBcMix9).clearAnimation();
        findViewById(R.id.ivBcCustom).clearAnimation();
    } // end clearAllAnimations()

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After an OK result the thumbnail is rebuilt from slot 17 and the custom back becomes the
        // current deck, index 17; the animation restarts only on the next resume.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            refreshCustomImage();
            selectDeckBack(R.id.ivBcCustom);
        }
    } // end onActivityResult()

    private int getSelectedViewId() {
        int selectedViewId = 0;

        // Index 0 to 3 is blue, 4 to 7 is red, 8 to 16 is mix and 17 is custom; any other value
        // falls through and returns 0.
        switch (Common.instance.getCurrentDeck()) {
          case 0 : selectedViewId = R.id.ivBcBlue1; break;
          case 1 : selectedViewId = R.id.ivBcBlue2; break;
          case 2 : selectedViewId = R.id.ivBcBlue3; break;
          case 3 : selectedViewId = R.id.ivBcBlue4; break;
          case 4 : selectedViewId = R.id.ivBcRed1; break;
          case 5 : selectedViewId = R.id.ivBcRed2; break;
          case 6 : selectedViewId = R.id.ivBcRed3; break;
          case 7 : selectedViewId = R.id.ivBcRed4; break;
          case 8 : selectedViewId = R.id.ivBcMix1; break;
          case 9 : selectedViewId = R.id.ivBcMix2; break;
          case 10 : selectedViewId = R.id.ivBcMix3; break;
          case 11 : selectedViewId = R.id.ivBcMix4; break;
          case 12 : selectedViewId = R.id.ivBcMix5; break;
          case 13 : selectedViewId = R.id.ivBcMix6; break;
          case 14 : selectedViewId = R.id.ivBcMix7; break;
          case 15 : selectedViewId = R.id.ivBcMix8; break;
          case 16 : selectedViewId = R.id.ivBcMix9; break;
          case 17 : selectedViewId = R.id.ivBcCustom; break;
        } // end switch

        return selectedViewId;
    } // end getSelectedViewId()

    /**
     * The inverse of getSelectedViewId. An id not in the list still updates selectedViewId but
     * leaves the current deck unchanged. This method starts no animation itself.
     */
    public void selectDeckBack(int selectId) {
        selectedViewId = selectId;

        if (selectId == R.id.ivBcBlue1) Common.instance.setCurrentDeck(0);
        else if (selectId == R.id.ivBcBlue2) Common.instance.setCurrentDeck(1);
        else if (selectId == R.id.ivBcBlue3) Common.instance.setCurrentDeck(2);
        else if (selectId == R.id.ivBcBlue4) Common.instance.setCurrentDeck(3);
        else if (selectId == R.id.ivBcRed1)  Common.instance.setCurrentDeck(4);
        else if (selectId == R.id.ivBcRed2)  Common.instance.setCurrentDeck(5);
        else if (selectId == R.id.ivBcRed3)  Common.instance.setCurrentDeck(6);
        else if (selectId == R.id.ivBcRed4)  Common.instance.setCurrentDeck(7);
        else if (selectId == R.id.ivBcMix1)  Common.instance.setCurrentDeck(8);
        else if (selectId == R.id.ivBcMix2)  Common.instance.setCurrentDeck(9);
        else if (selectId == R.id.ivBcMix3)  Common.instance.setCurrentDeck(10);
        else if (selectId == R.id.ivBcMix4)  Common.instance.setCurrentDeck(11);
        else if (selectId == R.id.ivBcMix5)  Common.instance.setCurrentDeck(12);
        else if (selectId == R.id.ivBcMix6)  Common.instance.setCurrentDeck(13);
        else if (selectId == R.id.ivBcMix7)  Common.instance.setCurrentDeck(14);
        else if (selectId == R.id.ivBcMix8)  Common.instance.setCurrentDeck(15);
        else if (selectId == R.id.ivBcMix9)  Common.instance.setCurrentDeck(16);
        else if (selectId == R.id.ivBcCustom) Common.instance.setCurrentDeck(17);
    } // end selectDeckBack()

} // end DeckBackChooser
