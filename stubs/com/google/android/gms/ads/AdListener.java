// Stand-in for Google Play services ads (no registry serves it): ad listener.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
