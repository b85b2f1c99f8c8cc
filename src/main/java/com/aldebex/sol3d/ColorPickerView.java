/*
 * Draws a colour wheel with a central preview disc and a vertical brightness bar, and turns
 * touches into a colour and a brightness. Dragging outside the preview picks a hue from the touch
 * angle, sampled from the same sweep stops that paint the wheel. Touching the bar sets brightness,
 * which rebuilds the stops and rescales the current colour. A press and release inside the preview
 * reports the colour and brightness to the listener. All sizes come from the dialog passed in as
 * geometry.
 */
package com.aldebex.sol3d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * Color picker view with color wheel and brightness.
 */

class ColorPickerView extends View {
    /**
     * Gets the colour and brightness only when a press that began on the preview also ends on it.
     */
    private OnColorSelectedListener listener;

    private final int[] gradientColors;
    /**
     * Seven hue stops for the wheel; the last repeats the first, so the sweep closes without a
     * seam.
     */
    private final int[] sweepColors;

    private Paint wheelPaint;
    Paint selectorPaint;
    /**
     * True while a press that started on the preview is held.
     */
    private boolean touching;
    /**
     * Whether the finger of that held press is still within the preview radius; this sets the
     * ring's alpha.
     */
    private boolean inside;
    private Paint barPaint;
    int brightness = 96;
    /**
     * The brightness the selector colour was last scaled to; the colour is rescaled by the ratio
     * of new to old.
     */
    private int lastBrightness = 96;
    private Paint markerPaint;
    final ColorPickerDialog geometry;

    ColorPickerView(ColorPickerDialog root, Context ctx, OnColorSelectedListener onColorSelectedListener, int color, int brightness) {
        super(ctx);

        geometry = root;
        this.listener = onColorSelectedListener;
        this.sweepColors = new int[7];

        this.gradientColors = new int[2];
        this.gradientColors[0] = Color.BLACK;
        this.gradientColors[1] = Color.WHITE;
        // The bar gradient runs along the same line that onDraw strokes, black at the top end and
        // white at the bottom.
        Shader shader = new LinearGradient(root.pickerWidth + root.pickerHeight, -root.barHalfLength,
                root.pickerWidth + root.pickerHeight, root.barHalfLength,
                this.gradientColors, null, Shader.TileMode.CLAMP);
        this.wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        selectorPaint.setColor(color);
        this.selectorPaint.setStrokeWidth(Common.scaleForScreen(5));

        this.barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.barPaint.setShader(shader);
        this.barPaint.setStyle(Paint.Style.STROKE);
        this.barPaint.setStrokeWidth(Common.scaleForScreen(12));

        this.markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.markerPaint.setStyle(Paint.Style.STROKE);
        this.markerPaint.setStrokeWidth(Common.scaleForScreen(6));
        this.markerPaint.setColor(0xD0FFFF00);
        // With both set to the same value, the first refreshColors scales the selector by a factor
        // of one, so the colour passed in is kept.
        this.brightness = brightness;
        this.lastBrightness = brightness;
        refreshColors();
    }

    private void refreshColors() {
        // Multiplying places brightness into colour bytes, and subtracting 16777216 sets alpha to
        // 255. A factor of 65536 puts it in red, 256 in green and 1 in blue, and sums such as
        // 65537 fill two channels. Brightness 96 gives stop 0 as 0xFF600000.
        this.sweepColors[0] = (brightness * 65536 - 16777216);
        this.sweepColors[1] = (brightness * 65537 - 16777216);
        this.sweepColors[2] = (brightness * 1 - 16777216);
        this.sweepColors[3] = (brightness * 257  - 16777216);
        this.sweepColors[4] = (brightness * 256 - 16777216);
        this.sweepColors[5] = (brightness * 65792 - 16777216);
        this.sweepColors[6] = this.sweepColors[0];
        this.wheelPaint.setShader(new SweepGradient(0.0F, 0.0F, this.sweepColors, null));
        this.wheelPaint.setStyle(Paint.Style.STROKE);
        this.wheelPaint.setStrokeWidth(Common.scaleForScreen(32));
        int oldSelectedColor = selectorPaint.getColor();
        int aValue = Color.alpha(oldSelectedColor);
        int rValue = Color.red(oldSelectedColor);
        int gValue = Color.green(oldSelectedColor);
        int bValue = Color.blue(oldSelectedColor);
        // Each channel is scaled by brightness over lastBrightness, so red 96 at brightness 96
        // becomes 192 at brightness 192. lastBrightness must be non-zero.
        rValue = (int)(((float)rValue/lastBrightness)*brightness);
        gValue = (int)(((float)gValue/lastBrightness)*brightness);
        bValue = (int)(((float)bValue/lastBrightness)*brightness);
        lastBrightness = brightness;
        selectorPaint.setColor(Color.argb(aValue, rValue, gValue, bValue));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Pulls the radius in by half the stroke, so the outer edge of the ring lands at
        // pickerWidth around the centre that the translate sets.
        float radius = geometry.pickerWidth - wheelPaint.getStrokeWidth() * 0.5f;

        canvas.translate(geometry.pickerWidth, geometry.pickerWidth);
        canvas.drawOval(new RectF(-radius, -radius, radius, radius), wheelPaint);
        canvas.drawCircle(0, 0, geometry.previewRadius , selectorPaint);

        if (touching) {
            int oldColor = selectorPaint.getColor();
            selectorPaint.setStyle(Paint.Style.STROKE);

            if (inside) {
                selectorPaint.setAlpha(255);
            } else {
                selectorPaint.setAlpha(128);
            }

            // The ring sits one stroke width outside the preview. setAlpha changed the paint
            // colour, so the style and colour are restored afterwards.
            canvas.drawCircle(0, 0, geometry.previewRadius + selectorPaint.getStrokeWidth(), selectorPaint);
            selectorPaint.setStyle(Paint.Style.FILL);
            selectorPaint.setColor(oldColor);
        }

        // Maps brightness 0..255 onto -barHalfLength..+barHalfLength. Example: barHalfLength 100 and
        // brightness 96 give -25.
        int sy = (int)(2*geometry.barHalfLength*(brightness/255.0f))-geometry.barHalfLength;

        /// brightness slider
        canvas.drawLine(geometry.pickerWidth+geometry.pickerHeight, -geometry.barHalfLength,
                geometry.pickerWidth+geometry.pickerHeight, geometry.barHalfLength, barPaint);

        /// brightness marker

        canvas.drawLine(geometry.pickerWidth+geometry.pickerHeight - Common.scaleForScreen(18), sy,
                geometry.pickerWidth+geometry.pickerHeight + Common.scaleForScreen(18), sy, markerPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wide enough for the wheel plus the bar to its right; the height spans the whole bar.
        setMeasuredDimension(2 * (geometry.pickerWidth + geometry.pickerHeight), 2 * geometry.barHalfLength);
    }

    private int lerpChannel(int a, int b, float t) {
        return a + Math.round(t * (b - a));
    }

    /**
     * Blends linearly between neighbouring stops. With seven stops, t 0.25 gives index 1.5, the
     * colour halfway between stops 1 and 2. The t >= 1 check keeps bucket + 1 inside the array.
     */
    private int colorAt(int[] gradient, float t) {
        if (t <= 0)
            return gradient[0];

        if (t >= 1)
            return gradient[gradient.length - 1];

        float gradientIndex = t * (gradient.length - 1);
        int bucket = (int)gradientIndex;
        float bt = gradientIndex - bucket;
        int leftColor = gradient[bucket];
        int rightColor = gradient[bucket + 1];

        int alpha = lerpChannel(Color.alpha(leftColor), Color.alpha(rightColor), bt);
        int red = lerpChannel(Color.red(leftColor), Color.red(rightColor), bt);
        int green = lerpChannel(Color.green(leftColor), Color.green(rightColor), bt);
        int blue = lerpChannel(Color.blue(leftColor), Color.blue(rightColor), bt);

        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Sleeps about 16 ms (1000/60 in integer maths) on the thread handling the touch, which limits
     * handling to roughly 60 events per second.
     */
    private void pause() {
        try {
            Thread.sleep(1000/60);
        } catch (InterruptedException e) {
            // ignore
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - geometry.pickerWidth;
        float y = event.getY() - geometry.barHalfLength;

        // Touches more than 10 px right of the wheel edge go to the bar for every action type, and
        // they end any preview press. Example: barHalfLength 100 and touch y 50 give 0.25 * 255 =
        // 63; values under 30 clamp to 30.
        if (x > geometry.pickerWidth+10) {
            touching = false;
            brightness = (int)((((y+geometry.barHalfLength)/(geometry.barHalfLength*2))) * 255);

            if (brightness < 30) {
                brightness = 30;
            }

            if (brightness > 255) {
                brightness = 255;
            }

            refreshColors();
            invalidate();
            pause();
            return true;
        }

        boolean inside = (Math.sqrt(x * x + y * y) <= geometry.previewRadius);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press that starts outside the preview does not return here; it falls through
                // and picks a hue below.
                this.touching = inside;

                if (inside) {
                    this.inside = true;
                    invalidate();
                    pause();
                    return true;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                break;
            // The release uses this event's position, so the colour is reported only if the finger
            // lifts inside the preview.
            case MotionEvent.ACTION_UP:
                if (touching) {
                    if (inside) {
                        listener.onColorSelected(selectorPaint.getColor(), brightness);
                    }

                    touching = false;
                    invalidate();
                }

                pause();
                return true;
            default:
                pause();
                return true;
        }

        // While a preview press is held, moving only toggles the ring highlight as the finger
        // crosses the edge; the hue does not change.
        if (touching) {
            if (this.inside != inside) {
                this.inside = inside;
                invalidate();
            }
        } else {
            float angle = (float) Math.atan2(y, x);
            // need to turn angle [-PI ... PI] into unit [0....1]
            float unit = angle / 6.283185F;

            // Example: a touch straight above the centre gives angle -PI/2 and unit -0.25, which
            // shifts to 0.75 and falls between stops 4 and 5.
            if (unit < 0) {
                unit += 1;
            }

            selectorPaint.setColor(colorAt(this.sweepColors, unit));
            invalidate();
        }

        pause();
        return true;
    }
}
