package com.google.firebase.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.firebase.a.c;

import java.util.concurrent.atomic.AtomicBoolean;

public class a {
    private final AtomicBoolean d;
    private final Context a_3;
    private final SharedPreferences b;
    private final c c;

    public a(Context context, String persistenceIdentifier, c productVersion) {
        this.a_3 = a(context);
        this.b = context.getSharedPreferences("com.google.firebase.common.prefs:" + persistenceIdentifier, 0);
        this.c = productVersion;
        // The setting is resolved once here. a() returns this snapshot, so later changes to
        // preferences or manifest meta-data are not seen.
        this.d = new AtomicBoolean(b());
    }

    /**
     * On API 24 and later a context that is not already device-protected is swapped for its
     * device-protected counterpart. Only the package manager lookup uses this context; preferences
     * are opened from the caller's context.
     */
    private static Context a(Context context) {
        if (Build.VERSION.SDK_INT >= 24 && !ContextCompat.isDeviceProtectedStorage(context)) {
            return ContextCompat.createDeviceProtectedStorageContext(context);
        }
        return context;
    }

    public boolean a() {
        return this.d.get();
    }

    /**
     * Precedence is the stored preference, then the manifest meta-data, then true. A missing
     * package or null package manager also yields true.
     */
    private boolean b() {
        if (this.b.contains("firebase_data_collection_default_enabled")) {
            return this.b.getBoolean("firebase_data_collection_default_enabled", true);
        }
        try {
            PackageManager packageManager = this.a_3.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo =
                        packageManager.getApplicationInfo(this.a_3.getPackageName(), 128);
                if (applicationInfo != null && applicationInfo.metaData != null && applicationInfo.metaData
                        .containsKey("firebase_data_collection_default_enabled")) {
                    return applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return true;
    }
}
