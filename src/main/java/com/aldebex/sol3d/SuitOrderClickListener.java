/*
 * Handles clicks on the suit order screen. Close finishes the screen, and the sort-bases toggle
 * stores its checked state in Common.instance.sortBases.
 */
package com.aldebex.sol3d;

import android.view.View;
import android.widget.ToggleButton;

class SuitOrderClickListener implements View.OnClickListener {

	final SuitOrder order;

	SuitOrderClickListener(SuitOrder suitOrder) {
		order = suitOrder;
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.bSoClose) {
			order.finish();
		} else if (viewId == R.id.cbSoSortBases) {
			Common.instance.sortBases = ((ToggleButton)v).isChecked();
		}
	}
}
