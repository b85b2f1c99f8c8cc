/*
 * Shows a help screen in landscape and full screen, and sends clicks on its title, what's-new
 * image, close button and get-pro image to one click listener. The get-pro image receives that
 * listener but is then hidden with hideView. onResume only marks this screen as the current
 * activity again.
 */
package com.aldebex.sol3d;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * Show help info
 */
public class Help
extends Activity
{
	private View.OnClickListener clickListener = new HelpClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		Common.currentActivity = this;

		if (Common.reverseLandscape)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		// Full screen is always set here, unlike the option screens, where it depends on a
		// one-shot flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		findViewById(R.id.tvHeTitle).setOnClickListener(clickListener);
		findViewById(R.id.ivHeWhatsNew).setOnClickListener(clickListener);
		Common.instance.setupSubtitle(R.id.tvHelpText);
		Common.instance.setupButton(R.id.bHeClose, clickListener);
		findViewById(R.id.ivHeGetPro).setOnClickListener(clickListener);
		// Hidden after its listener is attached, so it stays wired if the view is shown again
		// later.
		Common.instance.hideView(R.id.ivHeGetPro);
		return;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		Common.currentActivity = this;
		return;
	}
}
