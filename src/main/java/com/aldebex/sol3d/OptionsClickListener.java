package com.aldebex.sol3d;

import android.view.View;

/**
 * Every click passes the clicked view to updateTabs.
 */
class OptionsClickListener implements View.OnClickListener {

	final Options options;

	OptionsClickListener(final Options options) {
		this.options = options;
	}

	@Override
	public void onClick(final View v2) {
		options.updateTabs(v2);
	}
}
