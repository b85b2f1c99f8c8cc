/*
 * Sets the Front activity's requested orientation from the system auto-rotate setting. Auto-rotate
 * on gives sensor-driven landscape; auto-rotate off gives fixed landscape.
 */
package com.aldebex.sol3d;

import android.content.pm.ActivityInfo;
import android.provider.Settings;

class AutoRotateTask implements Runnable {

	final OrientationListener listener;

	AutoRotateTask(final OrientationListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// If the setting is missing, it reads as 0 and gives fixed landscape.
		if (Settings.System.getInt(listener.front.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
			listener.front.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		else {
			listener.front.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
}
