/*
 * Sets the shared volume from seek bar progress, clamps it, and refreshes the sound label on the
 * options screen. Releasing the thumb plays sound 5.
 */
package com.aldebex.sol3d;

import android.widget.SeekBar;

class OptionsSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	
	final Options options;

	OptionsSeekBarListener(Options opt) {
		options = opt;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Common.instance.playSound(5);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		Common.instance.volume = progress;
		// Clamps to 0–100 whatever the bar reports, so a progress of 120 stores 100 and a progress
		// of -5 stores 0.
		if (Common.instance.volume < 0) Common.instance.volume = 0;
		if (Common.instance.volume > 100) Common.instance.volume = 100;
		options.updateSoundLabel();
	}
}
