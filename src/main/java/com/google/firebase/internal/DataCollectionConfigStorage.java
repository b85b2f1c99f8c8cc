/*
 * Decides once, at construction, whether automatic data collection defaults to on, and keeps that
 * answer in an AtomicBoolean. The constructor opens a private preferences file named after
 * persistenceIdentifier and derives a device-protected context for the package manager lookup.
 * readAutoDataCollectionEnabled then resolves the flag from those two sources. isEnabled only
 * reads the stored value.
 */
package com.google.firebase.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.firebase.events.Publisher;

import java.util.concurrent.atomic.AtomicBoolean;

public class DataCollectionConfigStorage {
    /**
     * An AtomicBoolean, so reads from any thread see the value set in the constructor.
     */
    private final AtomicBoolean dataCollectionDefaultEnabled;
    private final Context deviceProtectedContext;
    private final SharedPreferences sharedPreferences;
    private final Publisher publisher;

    public DataCollectionConfigStorage(Context context, String persistenceIdentifier, Publisher publisher) {
        // Both fields used by readAutoDataCollectionEnabled are assigned before the last
        // constructor line calls it; moving that call earlier would make it read null fields.
        this.deviceProtectedContext = directBootSafe(context);
        // Each persistenceIdentifier gets its own preferences file: an identifier x opens
        // "com.google.firebase.common.prefs:x".
        this.sharedPreferences = context.getSharedPreferences("com.google.firebase.common.prefs:" + persistenceIdentifier, Context.MODE_PRIVATE);
        this.publisher = publisher;
        // The setting is resolved once here. isEnabled() returns this snapshot, so later changes to
        // preferences or manifest meta-data are not seen.
        this.dataCollectionDefaultEnabled = new AtomicBoolean(readAutoDataCollectionEnabled());
    }

    /**
     * On API 24 and later a context that is not already device-protected is swapped for its
     * device-protected counterpart. Only the package manager lookup uses this context; preferences
     * are opened from the caller's context.
     */
    private static Context directBootSafe(Context context) {
        // Below API 24, and for a context that is already device-protected, the caller's context
        // is used as it is.
        if (Build.VERSION.SDK_INT >= 24 && !ContextCompat.isDeviceProtectedStorage(context)) {
            return ContextCompat.createDeviceProtectedStorageContext(context);
        }
        return context;
    }

    public boolean isEnabled() {
        return this.dataCollectionDefaultEnabled.get();
    }

    /**
     * Precedence is the stored preference, then the manifest meta-data, then true. A missing
     * package or null package manager also yields true.
     */
    private boolean readAutoDataCollectionEnabled() {
        if (this.sharedPreferences.contains("firebase_data_collection_default_enabled")) {
            // The default passed here is never used, because contains() has just confirmed that
            // the key exists.
            return this.sharedPreferences.getBoolean("firebase_data_collection_default_enabled", true);
        }
        try {
            PackageManager packageManager = this.deviceProtectedContext.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo =
                        packageManager.getApplicationInfo(this.deviceProtectedContext.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null && applicationInfo.metaData
                        .containsKey("firebase_data_collection_default_enabled")) {
                    // The key is known to exist at this point, so getBoolean's fallback of false
                    // applies only when the stored value is not a boolean.
                    return applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
        }
        // Reached when no preference or manifest entry was found, the package manager was null or
        // the package lookup threw.
        return true;
    }
}
