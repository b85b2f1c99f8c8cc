// Stand-in for Google Play services analytics (no registry serves it): a(Context) gets the instance; a(Activity)/c(Activity) report activity start/stop (ignored).
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class d {

	private static d instance;

	private d() {
	}

	public static synchronized d a(Context context) {
		if (instance == null) {
			instance = new d();
		}
		return instance;
	}

	public void a(Activity activity) {
	}

	public void c(Activity activity) {
	}
}
