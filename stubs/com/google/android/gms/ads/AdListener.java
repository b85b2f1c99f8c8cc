// Stand-in for Google Play services ads (no registry serves it): listener with b() = ad opened, c() = ad closed.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void b() {
	}

	public void c() {
	}
}
