// Stand-in for androidx.core ContextCompat (no registry serves it here): hands on to the Context calls it stands for.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

	protected ContextCompat() {
	}

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}

	/**
	 * Both API 24 calls are made directly; androidx returns false or null below API 24.
	 */
	public static boolean isDeviceProtectedStorage(Context context) {
		return context.isDeviceProtectedStorage();
	}

	public static Context createDeviceProtectedStorageContext(Context context) {
		return context.createDeviceProtectedStorageContext();
	}
}
