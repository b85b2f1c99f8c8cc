// Stand-in for Google Play services base (no registry serves it): a call's result and its status.
package com.google.android.gms.common.api;

public interface Result {

	Status getStatus();
}
