// Stand-in for Google Play services analytics (no registry serves it): event hit builder; a(String) category, b(String) action, a() the hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class h {

	private final Map<String, String> hit = new HashMap<>();

	public h() {
		hit.put("t", "event");
	}

	public h a(String category) {
		hit.put("ec", category);
		return this;
	}

	public h b(String action) {
		hit.put("ea", action);
		return this;
	}

	public Map<String, String> a() {
		return new HashMap<>(hit);
	}
}
