/*
 * A long press on the show-menu-button checkbox toggles it and stores the new state, skipping the
 * permanent-menu-key check that a normal click applies.
 */
package com.aldebex.sol3d;

import android.view.View;
import android.widget.CheckBox;

class OptionMainLongClickListener implements View.OnLongClickListener {

	final OptionMain options;

	OptionMainLongClickListener(final OptionMain options) {
		this.options = options;
	}

	@Override
	public boolean onLongClick(final View v) {
		final int vid = v.getId();
		if (vid == R.id.cbOmShowMenuButton) {
			CheckBox menuCheckBox = (CheckBox) v;
			menuCheckBox.setChecked(!menuCheckBox.isChecked());
			Common.instance.showMenuButton = menuCheckBox.isChecked();
			Common.instance.settingsDirty = true;
		}
		// Returning true consumes every long press, including presses on other views, so Android
		// performs no click after it.
		return true;
	}
}
