/*
 * Shows the sound options: a master check box, per-effect check boxes and a volume bar, all
 * starting from Common.instance. While this screen is in front it takes over the hardware volume
 * keys. Each press steps Common.instance.volume by one within 0 to 100 and mirrors the value on
 * the bar, and each release plays a sample sound. fullScreen is a one-shot flag consumed by
 * onCreate.
 */
package com.aldebex.sol3d;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

/**
 * Get user's options regarding sound fx
 */
public class OptionSound
extends Activity
{
	/**
	 * When true, the next onCreate makes the window full screen.
	 */
	public static boolean fullScreen = false;

	private View.OnClickListener clickListener = new OptionSoundClickListener(this);
	
	/** VolumeBar is necessary so we may update progress from onKeyDown */
	private SeekBar volumeBar;
	/**
	 * Attached in onCreate only after the stored volume has been loaded into the bar.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new OptionSoundSeekListener(this);

	/** Log TAG to identify this class */
	private static String logTag = "OptionSound";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options_sound);
		Common.currentActivity = this;
		if (fullScreen)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		fullScreen = false;
		
		Common.instance.setupCheckBox(R.id.cbOsSound, clickListener, Common.instance.soundEnabled);
		volumeBar = (SeekBar)this.findViewById(R.id.sbOsVolume);
		// The progress is set before the listener is attached, so loading the stored volume does
		// not reach the listener.
		volumeBar.setProgress(Common.instance.volume);
		volumeBar.setOnSeekBarChangeListener(seekListener);
		refreshVolume();
		Common.instance.setupCheckBox(R.id.cbOsDeal, clickListener, Common.instance.playDeal);
		Common.instance.setupCheckBox(R.id.cbOsTurnCard, clickListener, Common.instance.playTurnCard);
		Common.instance.setupCheckBox(R.id.cbOsWin, clickListener, Common.instance.playWin);
		Common.instance.setupCheckBox(R.id.cbOsShuffle, clickListener, Common.instance.playShuffle);
		Common.instance.setupCheckBox(R.id.cbOsBzzzt, clickListener, Common.instance.playBzzzt);
		Common.instance.setupCheckBox(R.id.cbOsBase, clickListener, Common.instance.playBase);
		Common.instance.setupCheckBox(R.id.cbOsFlipCard, clickListener, Common.instance.playFlipCard);
		Common.instance.setupButton(R.id.bOsClose, clickListener);
		this.findViewById(R.id.rlOsOutside).setOnClickListener(clickListener);
		this.findViewById(R.id.rlOsInside).setOnClickListener(clickListener);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Common.currentActivity = this;
		return;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The value is clamped after stepping; at 100 another press leaves it at 100, and at 0 a
		// down press leaves it at 0.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			Common.instance.volume++;
			if (Common.instance.volume > 100)
				Common.instance.volume = 100;
			// Keeps the bar in line with the value changed by the key.
			volumeBar.setProgress(Common.instance.volume);
			refreshVolume();
			// Returning true marks the key as handled, so it is not passed on to the default
			// handling.
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			Common.instance.volume--;
			if (Common.instance.volume < 0)
				Common.instance.volume = 0;
			volumeBar.setProgress(Common.instance.volume);
			refreshVolume();
			return true;
		}
		// All other keys keep their default behaviour, including back.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Consuming the release as well as the press keeps the volume keys fully handled on this
		// screen.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))
		{
			// Plays once per key release rather than on each press.
			Common.instance.playSound(5);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	final void refreshVolume()
	{
	}

}
