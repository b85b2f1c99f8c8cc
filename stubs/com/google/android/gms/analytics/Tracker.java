// Stand-in for Google Play services analytics (no registry serves it): send(Map) sends a hit; here it is dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	Tracker() {
	}

	public void send(Map<String, String> hit) {
	}
}
