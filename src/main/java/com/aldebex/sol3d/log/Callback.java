package com.aldebex.sol3d.log;

/**
 * A pair of sign-in notifications: one when sign-in succeeds and one when it fails.
 */
public interface Callback {
    void onSignInSucceeded();

    void onSignInFailed();
}
