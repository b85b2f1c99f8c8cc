/*
 * Debug long-press handler for the About screen's build marker. Every press toasts the current
 * text and then sets it to T. Returning true consumes the press, so Android fires no ordinary
 * click after it.
 */
package com.aldebex.sol3d;

import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

/**
 * Long press on the build marker (D/R): toasts its text, then sets it to "T".
 */
class AboutDebugLongClick implements View.OnLongClickListener {

	final About about;
	final TextView textView;

	AboutDebugLongClick(About about, TextView textView) {
		this.about = about;
		this.textView = textView;
	}

	@SuppressWarnings("deprecation")
	@Override public boolean onLongClick(View v) {

		Common.instance.showShortToast(textView.getText());
		// Only a second long press, once the marker already reads "T", reaches the Crashlytics
		// crash call.
		if ("T".contentEquals(textView.getText())) {
			Crashlytics.getInstance().crash();
		}
		// Setting T after the check is what lets the first press pass harmlessly and arms the
		// second.
		textView.setText("T");
		return true;
	}
}
