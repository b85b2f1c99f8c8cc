/*
 * Shows the card face choices and highlights the face in use with a one-shot select animation.
 * onCreate maps the stored face index to its ImageView id, sends every choice to one shared click
 * listener, and records the face in effect on entry in savedFace. The listeners call back through
 * selectFace and clearAnimations, and selectedFaceId is the view that onResume animates. On
 * leaving, onPause compares the current face with savedFace; only when they differ does it save
 * settings and flag the front view for reload.
 */
package com.aldebex.sol3d;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.aldebex.sol3d.log.Logger;

/**
 * An Activity that lets the user pick a card face style.
 */
public class DeckFaceChooser
extends Activity
{
	/**
	 * id of selected face button, actually of the corresponding ImageView
	 * @see getFaceViewId()
	 */
	int selectedFaceId = 0;
	/**
	 * Used to see if we have to reload the Front view.
	 * (onPause means we are going back to the Front view).
	 */
	private int savedFace = 0;
		
	/**
	 * Shared by every clickable view wired in onCreate, including the close button.
	 */
	private View.OnClickListener clickListener = new DeckFaceChooserClickListener(this);

	/**
	 * Loaded once in onCreate and reused; onResume restarts it on the view whose id is
	 * selectedFaceId.
	 */
	private Animation selectAnimation;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deck_face_chooser);
		// Set again in onResume, so it names this screen whenever it is in front.
		Common.currentActivity = this;
		
		if (Common.reverseLandscape)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
		// Derived before any listener is attached, so the first onResume highlights the stored
		// face.
		selectedFaceId = getFaceViewId();
		findViewById(R.id.ivFcDownload).setOnClickListener(clickListener);
		findViewById(R.id.ivFcChangeBack).setOnClickListener(clickListener);
		findViewById(R.id.tvFcChangeBack).setOnClickListener(clickListener);
		findViewById(R.id.ivFcFace0).setOnClickListener(clickListener);
		findViewById(R.id.ivFcFace1).setOnClickListener(clickListener);
		findViewById(R.id.ivFcFace2).setOnClickListener(clickListener);
		Common.instance.setupButton(R.id.bFcClose, clickListener);

		selectAnimation = AnimationUtils.loadAnimation(this, R.anim.card_select);
		// A repeat count of zero makes each start play the 300 ms effect once; what happens at its
		// end is left to the attached listener.
		selectAnimation.setRepeatMode(Animation.RESTART);
		selectAnimation.setRepeatCount(0);
		selectAnimation.setDuration(300);
		selectAnimation.setAnimationListener(new DeckFaceChooserAnimListener(this));
		
		// Baseline for onPause: entering on face 1 and leaving on face 1 causes no save and no
		// reload.
		savedFace = Common.instance.getCurrentFace();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		try
		{
			// find and reset all the animations, including the selection
			clearAnimations();

			// A save and a reload happen only when the face actually changed during this visit.
			if (savedFace != Common.instance.getCurrentFace())
			{
				Common.instance.settingsDirty = true;
				Common.instance.saveSettings();
				if (Front.instance != null)
					Front.instance.needsReload = true;
				// Rebased so a second pause without a further change does not save again.
				savedFace = Common.instance.getCurrentFace();
			}
		}
		catch (Exception e)
		{
			// Exception and Error are both logged and swallowed, so a failure while saving never
			// leaves onPause.
			Logger.error("DeckFaceChooser", "onPause()", e);
		}
		catch (Error e)
		{
			Logger.error("DeckFaceChooser", "onPause()", e);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		Common.currentActivity = this;
		
		// Removes any earlier highlight before it is restarted on the selected view.
		clearAnimations();
		
		// start the animation for the current face
		findViewById(selectedFaceId).startAnimation(selectAnimation);
		return;
	}

	/**
	 * Find and clear all the animations, including the selection
	 */
	final void clearAnimations()
	{
		findViewById(R.id.ivFcDownload).clearAnimation();
		findViewById(R.id.ivFcFace0).clearAnimation();
		findViewById(R.id.ivFcFace1).clearAnimation();
		findViewById(R.id.ivFcFace2).clearAnimation();
		return;
	}
	
	/**
	 * Get the id of the ImageView corresponding to the current face.
	 */
	private int getFaceViewId()
	{
		// Face 3 maps to the download view, and any other value falls back to face 0; for example,
		// 7 gives ivFcFace0.
		switch (Common.instance.getCurrentFace())
		{
			case 0:
				return R.id.ivFcFace0;
			case 1:
				return R.id.ivFcFace1;
			case 2:
				return R.id.ivFcFace2;
			case 3:
				return R.id.ivFcDownload;
			default:
				return R.id.ivFcFace0;
		}
	}

	/**
	 * Select a face by the id of its view.
	 */
	final void selectFace(int id)
	{
		selectedFaceId = id;
		// Only the three built-in face views change the stored face; any other id, such as
		// ivFcDownload, just becomes the selected id.
		if (id == R.id.ivFcFace0)
			Common.instance.setCurrentFace(0);
		else if (id == R.id.ivFcFace1)
			Common.instance.setCurrentFace(1);
		else if (id == R.id.ivFcFace2)
			Common.instance.setCurrentFace(2);
		return;
	}
}
