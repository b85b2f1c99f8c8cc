/*
 * Shows a ColorPickerView in a dialog, starting from the given color and shade. The constructor
 * scales the size fields for the screen. The view reports picks through a
 * ColorPickerResultHandler, which calls the same listener and then dismisses the dialog. When the
 * dialog stops, the listener also receives the view's selector paint color and brightness, unless
 * Back set the cancelled flag first.
 */
package com.aldebex.sol3d;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Dialog showing a color picker; the chosen color and brightness are passed
 * to the listener when the dialog stops, unless it was closed with Back.
 */
public class ColorPickerDialog extends Dialog {

    int pickerWidth = 100;
    int pickerHeight = 55;
    int barHalfLength = 100;
    int previewRadius = 32;

    private ColorPickerView picker;
    private int initialColor;
    private int initialShade;
    private boolean cancelled = false;
    OnColorSelectedListener callback;


    public ColorPickerDialog(Context context, OnColorSelectedListener listener,
    						int color, int shade) {
        super(context);
        
        // Each base size passes through Common.scaleForScreen once, in the constructor, so the
        // fields already hold screen-scaled values before onCreate builds the view.
        pickerWidth = Common.scaleForScreen(pickerWidth);
        pickerHeight = Common.scaleForScreen(pickerHeight);
        barHalfLength = Common.scaleForScreen(barHalfLength);
        previewRadius = Common.scaleForScreen(previewRadius);

        callback = listener;
        initialColor = color;
        initialShade = shade;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler is tied to this dialog, so a pick made in the view reaches the same callback
        // and then closes the dialog.
        OnColorSelectedListener l = new ColorPickerResultHandler(this);
        picker = new ColorPickerView(this, this.getContext(), l, initialColor, initialShade);
        setContentView(picker);

        setTitle(Common.instance.getText(R.string.Pick_a_color).toString());

        // Only Back sets cancelled, so closing the dialog by touching outside it still reports the
        // current color in onStop.
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // picker is built in onCreate, so this report reads whatever color and brightness the view
        // holds at the moment the dialog stops.
        if (!cancelled) {
        	callback.onColorSelected(picker.selectorPaint.getColor(), picker.brightness);
        }
    }

    @SuppressWarnings("deprecation")
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The flag is set and the key is still passed to super, so the default Back handling
        // closes the dialog while onStop skips the callback.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	cancelled = true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
