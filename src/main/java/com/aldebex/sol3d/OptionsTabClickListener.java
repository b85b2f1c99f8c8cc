/*
 * Routes tab clicks to Options.updateTabs with the clicked view; the listener keeps no state of
 * its own.
 */
package com.aldebex.sol3d;

import android.view.View;

/**
 * Every click passes the clicked view to updateTabs.
 */
class OptionsTabClickListener implements View.OnClickListener {

	final Options options;

	OptionsTabClickListener(final Options options) {
		this.options = options;
	}

	@Override
	public void onClick(final View v2) {
		options.updateTabs(v2);
	}
}
