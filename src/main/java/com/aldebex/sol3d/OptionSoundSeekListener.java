/*
 * Handles the volume seek bar. Each progress change stores the volume, clamped to 0 to 100, and
 * refreshes the sound screen. Releasing the bar plays sound number 5.
 */
package com.aldebex.sol3d;

import android.widget.SeekBar;

class OptionSoundSeekListener implements SeekBar.OnSeekBarChangeListener {

	final OptionSound sound;

	OptionSoundSeekListener(final OptionSound sound) {
		this.sound = sound;
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
		Common.instance.playSound(5);
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		Common.instance.volume = progress;
		// Clamping keeps the volume in 0 to 100 whatever the bar's range is; for example, progress
		// 120 is stored as 100.
		if (Common.instance.volume < 0) {
			Common.instance.volume = 0;
		}
		if (Common.instance.volume > 100) {
			Common.instance.volume = 100;
		}
		sound.refreshVolume();
	}
}
