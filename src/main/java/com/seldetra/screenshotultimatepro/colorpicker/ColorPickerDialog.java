package com.seldetra.screenshotultimatepro.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker dialog: a square that picks saturation (left to right) and value (bottom to top),
 * a hue bar below it and a preview of the old colour beside the new one. initialize() puts the
 * picker into the dialog; the caller adds the buttons and reads getColor().
 */
public class ColorPickerDialog extends AlertDialog {
    final int initialColor;
    final float[] hsv = new float[3];

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        this.initialColor = initialColor;
        Color.colorToHSV(initialColor, hsv);
    }

    public void initialize() {
        setView(new PickerView(getContext()));
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    final class PickerView extends View {
        final float density = getResources().getDisplayMetrics().density;
        final int size = (int) (240 * density);
        final int bar = (int) (32 * density);
        final int gap = (int) (8 * density);
        final Paint paint = new Paint();
        boolean onHueBar = false;

        PickerView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(size, size + 2 * (gap + bar));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // white to the full hue across, then darkened towards black at the bottom
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(new LinearGradient(0, 0, size, 0, Color.WHITE, Color.HSVToColor(new float[]{hsv[0], 1, 1}), Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, size, size, paint);
            paint.setShader(new LinearGradient(0, 0, 0, size, 0, Color.BLACK, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, size, size, paint);

            int top = size + gap;
            paint.setShader(new LinearGradient(0, 0, size, 0, new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, top, size, top + bar, paint);

            top += bar + gap;
            paint.setShader(null);
            paint.setColor(initialColor);
            canvas.drawRect(0, top, size / 2, top + bar, paint);
            paint.setColor(getColor());
            canvas.drawRect(size / 2, top, size, top + bar, paint);

            // markers for the chosen saturation/value and hue
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
            canvas.drawCircle(hsv[1] * size, (1 - hsv[2]) * size, 6 * density, paint);
            paint.setColor(Color.BLACK);
            canvas.drawRect(hsv[0] / 360 * size - 2 * density, size + gap, hsv[0] / 360 * size + 2 * density, size + gap + bar, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // a drag stays on the part it started on
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onHueBar = event.getY() > size;
            }
            float x = Math.max(0, Math.min(event.getX(), size)) / size;
            if (onHueBar) {
                hsv[0] = Math.min(x * 360, 359.9f);
            } else {
                hsv[1] = x;
                hsv[2] = 1 - Math.max(0, Math.min(event.getY(), size)) / size;
            }
            invalidate();
            return true;
        }
    }
}
