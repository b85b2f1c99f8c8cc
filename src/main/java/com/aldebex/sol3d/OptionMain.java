/*
 * Shows the main option controls, each starting from the matching field on Common.instance. Check
 * boxes, radio buttons and the two background layouts send clicks to a shared listener. The two
 * seek bars are read only in onPause, which copies their progress back and marks settings dirty
 * only when a value moved from what onCreate recorded. fullScreen is a one-shot flag: set it
 * before starting this screen, and onCreate consumes it.
 */
package com.aldebex.sol3d;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;

/**
 * Get user's main options
 */
public class OptionMain
extends Activity
{
	/**
	 * When true, the next onCreate makes the window full screen.
	 */
	public static boolean fullScreen = false;

	/**
	 * One listener serves every check box, radio button, the close button and both layouts.
	 */
	private View.OnClickListener clickListener = new OptionMainClickListener(this);
	private View.OnLongClickListener longClickListener = new OptionMainLongClickListener(this);

	private SeekBar buttonSizeBar;
	private SeekBar opaqueBar;
	
	// remember this so settings are marked dirty only if these changed
	private int initialButtonSize;
	private int initialOpaque;

	RadioButton leftButton;
	RadioButton rightButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options_main);
		Common.currentActivity = this;
		if (fullScreen)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Cleared at once, so the next opening is full screen only if a caller sets the flag
		// again.
		fullScreen = false;
		
		CheckBox menuCheckBox = Common.instance.setupCheckBox(R.id.cbOmShowMenuButton, clickListener, Common.instance.showMenuButton);
		// if no hardware menu button, allow long-click to choose in menu
		if (!ViewConfiguration.get(Common.instance).hasPermanentMenuKey())
		{
			// The long click is offered only on devices without a permanent menu key.
			menuCheckBox.setLongClickable(true);
			menuCheckBox.setTextColor(0xFF4F4F4F);
			menuCheckBox.setOnLongClickListener(longClickListener);
		}
		Common.instance.setupCheckBox(R.id.cbOmShowSoundButton, clickListener, Common.instance.showSoundButton);
		Common.instance.setupCheckBox(R.id.cbOmGPS, clickListener, Common.instance.useGooglePlayStore);
		Common.instance.setupCheckBox(R.id.cbOmTimer, clickListener, Common.instance.timerRunning);
		Common.instance.setupCheckBox(R.id.cbOmFrameScore, clickListener, Common.instance.frameScore);
		Common.instance.setupCheckBox(R.id.cbOmshowHintButton, clickListener, Common.instance.showHintButton);
		Common.instance.setupCheckBox(R.id.cbOmShowUndoButton, clickListener, Common.instance.showUndoButton);
		Common.instance.setupCheckBox(R.id.cbOmShowRedoButton, clickListener, Common.instance.showRedoButton);
		Common.instance.setupCheckBox(R.id.cbOmNewGameLongClickRight, clickListener, Common.instance.newGameLongClickRight);
		Common.instance.setupCheckBox(R.id.cbOmResetGameLongClickLeft, clickListener, Common.instance.resetGameLongClickLeft);
		// When the store is not allowed, the box is hidden but keeps its layout space, and the
		// option is forced off even if it was saved as on.
		if (!Common.isStoreAllowed())
		{
			findViewById(R.id.cbOmGPS).setVisibility(View.INVISIBLE);
			Common.instance.useGooglePlayStore = false;
		}

		// The two radio buttons start from opposite values of deckOnRight, so exactly one of them
		// begins checked.
		leftButton = Common.instance.setupRadioButton(R.id.rbOmLeft, clickListener, !Common.instance.deckOnRight);
		rightButton = Common.instance.setupRadioButton(R.id.rbOmRight, clickListener, Common.instance.deckOnRight);

		buttonSizeBar = (SeekBar)this.findViewById(R.id.sbOmButtonSize);
		// Recorded before setProgress, so onPause compares against the value stored on entry.
		initialButtonSize = Common.instance.frontButtonsSize;
		buttonSizeBar.setProgress(initialButtonSize);

		opaqueBar = (SeekBar)this.findViewById(R.id.sbOmOpaque);
		initialOpaque = Common.instance.frontAlpha;
		opaqueBar.setProgress(initialOpaque);
		
		Common.instance.setupButton(R.id.bOmClose, clickListener);
		// Both the outer and the inner layout get the listener, so taps on either area reach it.
		this.findViewById(R.id.rlOmOutside).setOnClickListener(clickListener);
		this.findViewById(R.id.rlOmInside).setOnClickListener(clickListener);
	}
	
	/**
	 * Get state of settings that may need to be saved.
	 * All others are set on the fly no matter which control.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Moving the bar from 40 to 55 marks settings dirty; moving it to 55 and back to 40 does
		// not.
		Common.instance.frontButtonsSize = buttonSizeBar.getProgress();
		if (Common.instance.frontButtonsSize != initialButtonSize)
			Common.instance.settingsDirty = true;
		// Checked separately from the button size, so either change alone is enough to mark
		// settings dirty.
		Common.instance.frontAlpha = opaqueBar.getProgress();
		if (Common.instance.frontAlpha != initialOpaque)
			Common.instance.settingsDirty = true;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Common.currentActivity = this;
		return;
	}
	
}
