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
			CheckBox closeMenu = (CheckBox) v;
			closeMenu.setChecked(!closeMenu.isChecked());
			Common.instance.showMenuButton = closeMenu.isChecked();
			Common.instance.settingsDirty = true;
		}
		return true;
	}
}
