/*
 * Maps each click on the Options screen to one setting change or one navigation step. Check boxes
 * and radio buttons have already toggled when the listener runs, so each branch copies the new
 * checked state into Common.instance. Radio groups then recolour every button of the group through
 * Options.updateRadioColor. Branches that lead elsewhere open another activity with
 * Common.openActivity. Others call back into Options to refresh a spinner, pick an image or redo
 * the background.
 */
package com.aldebex.sol3d;

import android.view.View;
import android.widget.CheckBox;

import com.aldebex.sol3d.actor.CardImages;
import com.aldebex.sol3d.log.AnalyticsTracker;

import java.util.Locale;

/**
 * Click handler for the Options screen. It picks a branch by view id, writes the result straight
 * into Common.instance and ignores ids it does not know.
 */
class OptionsSettingClickListener implements View.OnClickListener {

	/**
	 * Gives the branches access to the screen's buttons, spinners and helper methods, and to
	 * finish.
	 */
	final Options options;

	OptionsSettingClickListener(Options opt) {
		options = opt;
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.ivOpWhatsNew) {
			Common.instance.showWhatsNew();
		} else if (viewId == R.id.ivOpGetPro) {
			if (AnalyticsTracker.hasProStoreUrl()) {
				// The options screen is closed before the browser opens. Nothing happens when
				// there is no store URL.
				options.finish();
				Common.instance.browseTo(AnalyticsTracker.getProStoreUrl());
			}
		} else if (viewId == R.id.rbOpNormalScore) {
			// The mode is set only when the clicked radio ends up checked (1 here, 2 for Vegas, 0
			// for none). All three radios are recoloured because checking one changes the others.
			if (options.normalScoreButton.isChecked()) {
				Common.instance.scoringMode = 1;
	    		options.updateRadioColor(options.normalScoreButton);
	    		options.updateRadioColor(options.vegasScoreButton);
	    		options.updateRadioColor(options.noneScoreButton);
			}
		} else if (viewId == R.id.rbOpVegasScore) {
			if (options.vegasScoreButton.isChecked()) {
				Common.instance.scoringMode = 2;
	    		options.updateRadioColor(options.normalScoreButton);
	    		options.updateRadioColor(options.vegasScoreButton);
	    		options.updateRadioColor(options.noneScoreButton);
			}
		} else if (viewId == R.id.rbOpNoneScore) {
			if (options.noneScoreButton.isChecked()) {
				Common.instance.scoringMode = 0;
	    		options.updateRadioColor(options.normalScoreButton);
	    		options.updateRadioColor(options.vegasScoreButton);
	    		options.updateRadioColor(options.noneScoreButton);
			}
		} else if (viewId == R.id.rbOp1Card) {
			// Draw mode follows this button's checked state, inverted: a checked one-card button
			// gives drawThreeCards false.
			Common.instance.drawThreeCards = !options.oneCardButton.isChecked();
    		// Both draw-mode radios are recoloured because checking one unchecks the other.
    		options.updateRadioColor(options.oneCardButton);
    		options.updateRadioColor(options.threeCardsButton);
		} else if (viewId == R.id.rbOp3Cards) {
			// Here the state is taken directly: a checked three-card button gives drawThreeCards
			// true.
			Common.instance.drawThreeCards = options.threeCardsButton.isChecked();
    		options.updateRadioColor(options.oneCardButton);
    		options.updateRadioColor(options.threeCardsButton);
		} else if (viewId == R.id.bOpMainButtons) {
			Common.openActivity(OptionMain.class);
		} else if (viewId == R.id.cbOpAutoPlay) {
			// The cast assumes the view with this id is a CheckBox; any other widget type there
			// would throw ClassCastException.
			Common.instance.autoPlay = ((CheckBox)v).isChecked();
		} else if (viewId == R.id.cbOpSingleClick) {
			Common.instance.singleClick = ((CheckBox)v).isChecked();
		} else if (viewId == R.id.cbOpShowWinningAnim) {
			Common.instance.showWinningAnim = ((CheckBox)v).isChecked();
			// This is set to true on every toggle, whether the animation was turned on or off.
			Common.instance.showExplodeMessage = true;
		} else if (viewId == R.id.cbOpTimer) {
			Common.instance.timerRunning = ((CheckBox)v).isChecked();
		} else if (viewId == R.id.cbOpSound) {
			// This branch reads the state from the Options field rather than from the clicked
			// view.
			Common.instance.soundEnabled = options.soundCheckBox.isChecked();
		} else if (viewId == R.id.bOpIndivSounds) {
			// The flag is set before the sound screen opens, so it is already true when that
			// screen starts.
			Common.instance.settingsDirty = true;
			Common.openActivity(OptionSound.class);
		} else if (viewId == R.id.cbOpWinnable) {
			Common.instance.winnableGames = ((CheckBox)v).isChecked();
			// The spinner is refreshed after the flag changes so that it shows the new value.
			options.updateDifficultySpinner();
		} else if (viewId == R.id.tvOpDifficulty) {
			// Clicking the text label opens the spinner's dropdown as if the spinner itself were
			// tapped.
			options.difficultySpinner.performClick();
		} else if (viewId == R.id.cbOpShowHint) {
			Common.instance.showHint = ((CheckBox)v).isChecked();
			// The hint delay spinner is refreshed after showHint changes, so it shows the new
			// value.
			options.updateHintDelaySpinner();
		} else if (viewId == R.id.cbOpMotionBlur) {
			Common.instance.motionBlur = ((CheckBox)v).isChecked();
		} else if (viewId == R.id.cbOpShadows) {
			Common.instance.drawShadows = ((CheckBox)v).isChecked();
		} else if (viewId == R.id.cbOpHighlightSelected) {
			Common.instance.highlightSelected = ((CheckBox)v).isChecked();
		} else if (viewId == R.id.cbOpStraightenCards) {
			Common.instance.straightenCards = ((CheckBox)v).isChecked();
		} else if (viewId == R.id.cbOpGPS) {
			// When the store is not allowed, the click leaves useGooglePlayStore unchanged.
			if (Common.isStoreAllowed()) {
				Common.instance.useGooglePlayStore = ((CheckBox)v).isChecked();
			}
   		} else if (viewId == R.id.rbOpLeft) {
			// Left checked gives deckOnRight = !true = false; the right button's branch below sets
			// the same flag without inverting it.
			Common.instance.deckOnRight = !options.leftButton.isChecked();
    		options.updateRadioColor(options.leftButton);
    		options.updateRadioColor(options.rightButton);
		} else if (viewId == R.id.rbOpRight) {
			Common.instance.deckOnRight = options.rightButton.isChecked();
    		options.updateRadioColor(options.leftButton);
    		options.updateRadioColor(options.rightButton);
		} else if (viewId == R.id.bOpSortOrder) {
			// The remaining entries only open their screen; any result comes back through those
			// activities.
			Common.openActivity(SuitOrder.class);
		} else if (viewId == R.id.ivOpDownload) {
			Common.openActivity(DeckDownload.class);
		} else if (viewId == R.id.ivOpBacking) {
			Common.openActivity(DeckBackChooser.class);
   		} else if (viewId == R.id.tvOpFacing || viewId == R.id.ivOpFacing) {
			Common.openActivity(DeckFaceChooser.class);
		} else if (viewId == R.id.bOpChangeColor) {
   			// Options serves as both the context and the selection listener. The picker starts
   			// from the current background colour and brightness.
   			final ColorPickerDialog colPick = new ColorPickerDialog(options, options, Common.instance.backgroundColor, Common.instance.backgroundBrightness);
   			colPick.show();
		} else if (viewId == R.id.bOpChangeTexture) {
			Common.openActivity(Texture.class);
		} else if (viewId == R.id.ivOpCustomImage) {
			// The image icon always opens the picker, unlike the text label below, which may open
			// help first.
			options.pickCustomImage();
		} else if (viewId == R.id.tvOpCustomImage) {
			// An English default locale opens the help page. Every other language goes straight to
			// the picker.
			if ("eng".equals(Locale.getDefault().getISO3Language())) {
				Common.instance.browseTo("http://www.solitaire-help.example/?p=59");
			} else {
				options.pickCustomImage();
			}
		} else if (viewId == R.id.cbOpRotate) {
			Common.instance.customImageRotate = options.rotateCheckBox.isChecked();
			// The lock is set before doBackgroundChange runs, so the change sees it set.
			CardImages.wallpaperLocked = true;
			options.doBackgroundChange();
		} else if (viewId == R.id.bOpClose) {
			// Close finishes the screen without saving anything here; every change was already
			// written to Common.instance on its own click.
			options.finish();
		}
	}
}
