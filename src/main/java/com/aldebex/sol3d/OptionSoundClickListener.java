/*
 * Copies each sound checkbox into the matching Common.instance sound flag when it is clicked. The
 * close button or a click outside the panel finishes the sound options activity.
 */
package com.aldebex.sol3d;

import android.view.View;
import android.widget.CheckBox;

class OptionSoundClickListener implements View.OnClickListener {

	final OptionSound sound;

	OptionSoundClickListener(final OptionSound sound) {
		this.sound = sound;
	}

	@Override
	public void onClick(final View v) {
		final int vid = v.getId();
		if (vid == R.id.cbOsSound) {
			// These branches change only the sound flags and leave settingsDirty untouched.
			Common.instance.soundEnabled = ((CheckBox) v).isChecked();
		}
		else if (vid == R.id.cbOsDeal) {
			Common.instance.playDeal = ((CheckBox) v).isChecked();
		}
		else if (vid == R.id.cbOsTurnCard) {
			Common.instance.playTurnCard = ((CheckBox) v).isChecked();
		}
		else if (vid == R.id.cbOsWin) {
			Common.instance.playWin = ((CheckBox) v).isChecked();
		}
		else if (vid == R.id.cbOsShuffle) {
			Common.instance.playShuffle = ((CheckBox) v).isChecked();
		}
		else if (vid == R.id.cbOsBzzzt) {
			Common.instance.playBzzzt = ((CheckBox) v).isChecked();
		}
		else if (vid == R.id.cbOsBase) {
			Common.instance.playBase = ((CheckBox) v).isChecked();
		}
		else if (vid == R.id.cbOsFlipCard) {
			Common.instance.playFlipCard = ((CheckBox) v).isChecked();
		}
		else if (vid == R.id.bOsClose || vid == R.id.rlOsOutside) {
			sound.finish();
		}
	}
}
