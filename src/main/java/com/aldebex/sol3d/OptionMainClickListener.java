/*
 * Copies each main-options control into the matching Common.instance setting when it is clicked,
 * and marks settings dirty. The close button or a click outside the panel finishes the options
 * activity. Checkboxes copy their checked state directly, while both the left and right radio
 * buttons set deckOnRight.
 */
package com.aldebex.sol3d;

import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;

class OptionMainClickListener implements View.OnClickListener {

	final OptionMain options;

	OptionMainClickListener(final OptionMain options) {
		this.options = options;
	}

	@Override
	public void onClick(final View v2) {
		final int vid = v2.getId();
		if (vid == R.id.cbOmShowMenuButton) {
			CheckBox menuCheckBox = (CheckBox) v2;
			// The menu button can be turned off only on devices with a permanent menu key. On
			// other devices an unchecked box is checked again, so showMenuButton stays true.
			if (!(ViewConfiguration.get(Common.instance).hasPermanentMenuKey() || menuCheckBox.isChecked())) {
				menuCheckBox.setChecked(true);
			}
			Common.instance.showMenuButton = menuCheckBox.isChecked();
			Common.instance.settingsDirty = true;
		}
		else if (vid == R.id.cbOmShowSoundButton) {
			Common.instance.showSoundButton = ((CheckBox) v2).isChecked();
			Common.instance.settingsDirty = true;
		}
		else if (vid == R.id.cbOmTimer) {
			Common.instance.timerRunning = ((CheckBox) v2).isChecked();
			Common.instance.settingsDirty = true;
		}
		else if (vid == R.id.cbOmFrameScore) {
			Common.instance.frameScore = ((CheckBox) v2).isChecked();
			Common.instance.settingsDirty = true;
		}
		else if (vid == R.id.cbOmshowHintButton) {
			Common.instance.showHintButton = ((CheckBox) v2).isChecked();
			Common.instance.settingsDirty = true;
		}
		else if (vid == R.id.cbOmShowUndoButton) {
			Common.instance.showUndoButton = ((CheckBox) v2).isChecked();
			Common.instance.settingsDirty = true;
		}
		else if (vid == R.id.cbOmShowRedoButton) {
			Common.instance.showRedoButton = ((CheckBox) v2).isChecked();
			Common.instance.settingsDirty = true;
		}
		else if (vid == R.id.cbOmNewGameLongClickRight) {
			Common.instance.newGameLongClickRight = ((CheckBox) v2).isChecked();
			Common.instance.settingsDirty = true;
		}
		else if (vid == R.id.cbOmResetGameLongClickLeft) {
			Common.instance.resetGameLongClickLeft = ((CheckBox) v2).isChecked();
			Common.instance.settingsDirty = true;
		}
		else if (vid == R.id.cbOmGPS) {
			Common.instance.useGooglePlayStore = ((CheckBox) v2).isChecked();
			Common.instance.settingsDirty = true;
		}
		else if (vid == R.id.rbOmLeft) {
			// deckOnRight is set to the negation of the left button, so a checked left button
			// gives false.
			Common.instance.deckOnRight = !options.leftButton.isChecked();
			Common.instance.settingsDirty = true;
		}
		else if (vid == R.id.rbOmRight) {
			// A checked right button gives true. Both radio branches read the stored button fields
			// rather than the clicked view.
			Common.instance.deckOnRight = options.rightButton.isChecked();
			Common.instance.settingsDirty = true;
		}
		else if (vid == R.id.bOmClose || vid == R.id.rlOmOutside) {
			// Closing sets no setting; values already changed stay in Common.instance.
			options.finish();
		}
	}
}
