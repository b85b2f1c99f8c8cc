/*
 * Handles clicks on the Help screen: the title or the what's-new icon shows what's new, and the
 * close button finishes the Help activity.
 */
package com.aldebex.sol3d;

import android.view.View;

class HelpClickListener implements View.OnClickListener {

	final Help help;

	HelpClickListener(final Help help) {
		this.help = help;
	}

	@Override
	public void onClick(final View v) {
		final int vid = v.getId();
		if (vid == R.id.tvHeTitle || vid == R.id.ivHeWhatsNew) {
			Common.instance.showWhatsNew();
		}
		else if (vid == R.id.bHeClose) {
			help.finish();
		}
	}
}
