/*
 * Forwards a color and brightness from the picker view to the dialog's listener, then dismisses
 * the dialog.
 */
package com.aldebex.sol3d;

class ColorPickerResultHandler implements OnColorSelectedListener {

    private final ColorPickerDialog dialog;

	ColorPickerResultHandler(ColorPickerDialog colorPickerDialog) {
		dialog = colorPickerDialog;
	}

	@Override
	public void onColorSelected(int color, int brightness) {
		dialog.callback.onColorSelected(color, brightness);
        dialog.dismiss();
		
	}
}
