// Stand-in for Firebase Analytics (no registry serves it): events are dropped.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {

	private static FirebaseAnalytics instance;

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	/**
	 * Events are dropped in this stub; Firebase Analytics records them for upload.
	 */
	public void logEvent(String name, Bundle params) {
	}

	public static final class Param {

		public static final String ITEM_ID = "item_id";
		public static final String ITEM_NAME = "item_name";
		public static final String CONTENT_TYPE = "content_type";

		private Param() {
		}
	}
}
