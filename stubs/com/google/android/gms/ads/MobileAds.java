// Stand-in for Google Play services ads (no registry serves it): initialisation does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

	private MobileAds() {
	}

	public static void initialize(Context context, String applicationId) {
	}
}
