// Stand-in for Google Play services base (no registry serves it): result callback; a(ae) receives the result.
package com.google.android.gms.common.api;

public interface af {

	void a(ae result);
}
