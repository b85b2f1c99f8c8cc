/*
 * Adapts an array of strings for a spinner. Each row is built by ArrayAdapter's getView and then
 * restyled. Closed items use 20-unit text. Drop-down rows are centred, padded 4 px and use 26-unit
 * text. Every row gets a black 1 px shadow, and its text is white or grey depending on two flags
 * checked against Common.
 */
package com.aldebex.sol3d;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class StyledArrayAdapter extends ArrayAdapter<CharSequence> {
	private Typeface typeface = null;
	/**
	 * When winnableOnly is set, rows turn grey while Common.instance.winnableGames is false, and
	 * hintOnly does the same with showHint. If both flags are set, either failing condition greys
	 * the text.
	 */
	public boolean winnableOnly = false, hintOnly = false;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    return createItemView(position, convertView, parent);
	}
	@Override
	public View getDropDownView(int position, View convertView,ViewGroup parent) {
		return createDropDownItemView(position, convertView, parent);
	}

	public StyledArrayAdapter(Context context, int textViewResourceId, String[] objects) {
	    super(context, textViewResourceId, objects);
	}
	
	private void applyStyle(final TextView view, boolean large) {
	    if (typeface != null)
	        view.setTypeface(typeface);
	    // The single-argument setTextSize takes scaled pixels, so 26 and 20 follow the user's font
	    // scale.
	    view.setTextSize((large) ? 26 : 20);
	    boolean applies = true;
	    if (winnableOnly && !Common.instance.winnableGames) applies = false;
	    if (hintOnly && !Common.instance.showHint) applies = false;
	    // applies starts true and is cleared by either flag check, so with both flags false the
	    // text is always white, otherwise opaque mid-grey 0xFF7F7F7F.
	    view.setTextColor(applies ? Color.WHITE : 0xFF7F7F7F);
	    view.setShadowLayer(1f, 1f, 1f, Color.BLACK);
	}
	public TextView createItemView(int position, View convertView,ViewGroup parent) {
	    // The cast needs the layout passed as textViewResourceId to be a TextView, since
	    // ArrayAdapter's getView returns that layout's view.
	    final TextView view = (TextView) super.getView(position, convertView, parent);
	    applyStyle(view, false);
	    return view;
	}
	public TextView createDropDownItemView(int position, View convertView,ViewGroup parent) {
	    // The drop-down row is built with getView rather than getDropDownView, so it uses the same
	    // item layout as the closed spinner and only the styling differs.
	    final TextView view = (TextView) super.getView(position, convertView, parent);
	    view.setGravity(Gravity.CENTER);
	    view.setPadding(4, 4, 4, 4);
	    applyStyle(view, true);
	    return view;
	}	
}
