// Stand-in for Google Play services ads (no registry serves it): an empty ad request and its builder.
package com.google.android.gms.ads;

public final class AdRequest {

	AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
