/*
 * Reports app events to a Google Analytics tracker taken from Common.instance and, once the
 * constructor has set it up, to Firebase, and maps the static store id to store link strings. All
 * state is static: the constructor sets the enabled flag from Common.isFroyoOrLater and begins a
 * session, and every sending path returns early when disabled. An AV index set through setAvIndex
 * is held until the next flush, which runs before each event and at session start and stop, and is
 * then cleared so it goes out at most once.
 */
package com.aldebex.sol3d.log;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldebex.guard.IntegrityGuard;
import com.aldebex.sol3d.Common;
import com.aldebex.sol3d.Front;
import com.aldebex.sol3d.R;
import com.aldebex.sol3d.actor.Deck;

/**
 * Sends tracking events to Google Analytics and Firebase.
 */
public class AnalyticsTracker {
	/* SETTINGS: */
	private static int currentAvIndex = -1;
    /**
     * Read only by trackFirstTime and the get*StoreUrl methods; any value outside 2 to 7 selects
     * the default resources.
     */
    private static int storeId = 1;	// 2 Amazon, 3 SlideMe, 4 AndroidPit, 5 Anzhi, 6 GetJar, 7 Samsung, anything else default
	/**
	 * Starts as true, so static methods called before any construction act as enabled; the
	 * constructor then overwrites it for the whole class.
	 */
	private static boolean enabled=true;
	private static FirebaseAnalytics firebaseAnalytics;

	public AnalyticsTracker() {
		enabled = Common.isFroyoOrLater();
		
		if (enabled) {
			Common.instance.getTracker();
			
			// The Firebase instance is created once and kept across later constructions;
			// trackEvent skips Firebase while it is still null.
			if (firebaseAnalytics == null)
				firebaseAnalytics = FirebaseAnalytics.getInstance(Common.instance);

			// Starting the session also flushes any AV index set before construction.
			startSession();
		}
	}

	public static void startSession() {
		if (!enabled)
			return;
		GoogleAnalytics.getInstance(Common.instance).reportActivityStart(Front.instance);
		sendPendingScreenView();
	}


	/**
	 * The pending AV index is flushed before the stop is reported, so an index set during the
	 * session is sent with it.
	 */
	public static void stopSession() {
		if (!enabled)
			return;
		sendPendingScreenView();
		GoogleAnalytics.getInstance(Common.instance).reportActivityStop(Front.instance);
	}

	/**
	 * Only flushes the pending AV index; no other event is sent.
	 */
	public static void sendPendingView() {
		if (!enabled)
			return;
		sendPendingScreenView();
	}

	public static void sendPendingHit() {
		if (!enabled)
			return;
		sendPendingScreenView();
	}

	/**
	 * The pending AV index goes out first, then a GA event with category and action, then a
	 * Firebase "z_manual" event whose item id is the category, item name is the action and content
	 * type is always "image".
	 */
	private static void trackEvent(String category, String event) {
		if (!enabled)
			return;

		sendPendingScreenView();

		// Build and send an Event.
		Common.instance.getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(event).build());

		if (firebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, category);
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, event);
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
			firebaseAnalytics.logEvent("z_manual", bundle);
		}
	}

	private static void trackGameEvent(String event) {
		trackEvent("Game", event);
	}

	/**
	 * Builds the action as "AV" + index + failure code + failure detail + "_" + app id text + "_"
	 * + version code, so index 3 with version 42 ends in "_42"; resetting to -1 afterwards makes
	 * later calls return early until setAvIndex runs again.
	 */
	private static void sendPendingScreenView() {
		if (!enabled)
			return;
		if (currentAvIndex == -1)
			return;

		String failureCode = IntegrityGuard.getFailureCode();
		String failureDetail = IntegrityGuard.getFailureDetail()+"_"+Common.instance.getText(R.string.my_app_id).toString()+"_"+Integer.toString(getVersionCode());
		Logger.log("AV",currentAvIndex+failureCode+failureDetail);
		Common.instance.getTracker().send(new HitBuilders.EventBuilder().setCategory("AV").setAction("AV"+currentAvIndex+failureCode+failureDetail).build());
		currentAvIndex=-1;
	}

	/**
	 * The action carries the store id, e.g. "FirstTime1" with the default setting.
	 */
	public static void trackFirstTime() {
		trackGameEvent("FirstTime" + storeId);
	}

	public static void trackNewGame() {
		trackGameEvent("NewGame");
	}

	public static void trackGameWon() {
		trackGameEvent("GameWon");
	}

	public static void trackBanner(String event) {
		trackEvent("Banner", event);
	}

	public static void trackCustom() {
		trackBanner("Custom");
	}

	public static void trackGetPro() {
		trackBanner("GetPro");
	}
	public static void trackDownload(String downloadlocation) {
		trackEvent("Download",downloadlocation);
	}

	public static void trackSolveError() {
		trackEvent("Solve", "Error");
	}

	/**
	 * Ignored while Deck.instance.pendingAction is nonzero; otherwise it replaces any unsent index
	 * and logs the same text locally now, while the GA event waits for the next flush.
	 */
	public static void setAvIndex(int avIndex) {
		if (Deck.instance.pendingAction != 0)return;
		currentAvIndex=avIndex;
		Logger.log("AV",avIndex+IntegrityGuard.getFailureCode()+IntegrityGuard.getFailureDetail()+"_"+Common.instance.getText(R.string.my_app_id).toString()+"_"+Integer.toString(getVersionCode()));
	}

	/**
	 * Returns 0 when the package lookup throws NameNotFoundException, which then shows as "_0" in
	 * AV messages.
	 */
	private static int getVersionCode() {
		int versionCode = 0;
		try {
			versionCode = Common.instance.getPackageManager().getPackageInfo(
					Common.instance.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	public static void trackPlaceholder(String event) {
	}

	/**
	 * Store ids 2 to 7 pick their own resource and any other id keeps the default; getProStoreUrl
	 * and getDevStoreUrl use the same mapping.
	 */
	public static String getCurrentStoreUrl() {
    	int urlResId = R.string.url_cur_default;
		switch (storeId) {
			case 2: urlResId = R.string.url_cur_amazon; break;
			case 3: urlResId = R.string.url_cur_slideme; break;
			case 4: urlResId = R.string.url_cur_androidpit; break;
			case 5: urlResId = R.string.url_cur_anzhi; break;
			case 6: urlResId = R.string.url_cur_getjar; break;
			case 7: urlResId = R.string.url_cur_samsung; break;
			default:
		}
    	return Common.instance.getText(urlResId).toString();
    }

    public static String getProStoreUrl() {
    	int urlResId = R.string.url_pro_default;
		switch (storeId) {
			case 2: urlResId = R.string.url_pro_amazon; break;
			case 3: urlResId = R.string.url_pro_slideme; break;
			case 4: urlResId = R.string.url_pro_androidpit; break;
			case 5: urlResId = R.string.url_pro_anzhi; break;
			case 6: urlResId = R.string.url_pro_getjar; break;
			case 7: urlResId = R.string.url_pro_samsung; break;
			default:
		}
    	return Common.instance.getText(urlResId).toString();
    }

    /**
     * False when the selected pro resource's text is empty; hasDevStoreUrl does the same for the
     * dev link.
     */
    public static boolean hasProStoreUrl() {
    	return !("".equals(getProStoreUrl()));
    }
    
    public static String getDevStoreUrl() {
    	int urlResId = R.string.url_dev_default;
		switch (storeId) {
			case 2: urlResId = R.string.url_dev_amazon; break;
			case 3: urlResId = R.string.url_dev_slideme; break;
			case 4: urlResId = R.string.url_dev_androidpit; break;
			case 5: urlResId = R.string.url_dev_anzhi; break;
			case 6: urlResId = R.string.url_dev_getjar; break;
			case 7: urlResId = R.string.url_dev_samsung; break;
			default:
		}
    	return Common.instance.getText(urlResId).toString();
    }

    public static boolean hasDevStoreUrl() {
    	return !("".equals(getDevStoreUrl()));
    }
    
    public static boolean isAmazonStore() {
    	return storeId == 2;
    }
}
