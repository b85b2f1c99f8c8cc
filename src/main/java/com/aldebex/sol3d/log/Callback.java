package com.aldebex.sol3d.log;

/**
 * A pair of notifications: one for a clear and one for any other change.
 */
public interface Callback {
    void onCleared();

    void onChanged();
}
