package com.aldebex.sol3d;

/**
 * Callback interface for selected color
 */
public interface OnColorSelectedListener {

    /**
     * Receives the chosen colour and the brightness it was made at.
     */
    void onColorSelected(int color, int brightness);
}
