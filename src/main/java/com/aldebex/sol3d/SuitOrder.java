/*
 * Hosts SuitOrderView, where the four base suits are dragged into a new order, plus a toggle for
 * sortBases and a close button handled by SuitOrderClickListener. onStop copies the view's order
 * into Common.instance.baseOrder and saves the settings.
 */
package com.aldebex.sol3d;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

public class SuitOrder extends Activity {

	private View.OnClickListener clickListener = new SuitOrderClickListener(this);
	
	private SuitOrderView suitOrderView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.suitorder);

		Common.currentActivity = this;
		
		if ( Common.reverseLandscape ) {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE /* 8 */ );
		} else {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE /* 6 */ );
		}

    	this.suitOrderView = (SuitOrderView) findViewById( R.id.sovSoSuitOrderView );
        
        Common.instance.setupTitle( R.id.tvSoTitle );
		Common.instance.setupToggleButton( R.id.cbSoSortBases, clickListener, Common.instance.sortBases );
        Common.instance.setupButton(R.id.bSoClose, clickListener);

	}
	
	@Override
	public void onResume() {

		super.onResume();

		Common.currentActivity = this;

    	// Card bitmaps are reloaded on every resume.
    	this.suitOrderView.resetCardLayout();

	}

	@Override
	public void onStop() {
		super.onStop();
		// The order is copied into the settings before saveSettings writes them.
		this.suitOrderView.saveSuitOrder();
		Common.instance.saveSettings();
	}

}
