// Stand-in for Google Play services ads (no registry serves it): the banner as a plain View; a click reports opened, then closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	private AdSize adSize;
	private String adUnitId;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Loads nothing and calls no listener, where the real view reports a load or a failure.
	 */
	public void loadAd(AdRequest request) {
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (adListener != null) {
			adListener.onAdOpened();
			adListener.onAdClosed();
		}
		return handled;
	}
}
