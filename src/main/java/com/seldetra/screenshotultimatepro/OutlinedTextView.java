/*
 * Draws its own string as outlined text. The string is turned into a Path with fillPaint, stroked
 * with strokePaint and then filled, so the fill covers the inner half of the stroke and leaves a
 * border around each letter. The string is kept in the text field and set through the
 * setText(String) overload. Measuring uses the same paints, and measureHeight stores the ascent
 * that onDraw uses to place the baseline. setTextSize changes both paints together so the outline
 * and the fill stay aligned.
 */
package com.seldetra.screenshotultimatepro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.TextView;

public final class OutlinedTextView extends TextView {
    Path textPath = new Path();
    /**
     * Negative font ascent from fillPaint, set in measureHeight; it stays 0 until the first
     * measure pass.
     */
    private int ascent;
    private String text;
    private Paint fillPaint;
    private Paint strokePaint;

    public OutlinedTextView(Context context) {
        super(context);
        this.text = "";
        try {
            this.fillPaint = new Paint();
            this.fillPaint.setAntiAlias(true);
            // 16 units scaled by screen density, for example 32 px at density 2.0.
            this.fillPaint.setTextSize(16.0f * getResources().getDisplayMetrics().density);
            // Both paints start black until resetColors is called.
            this.fillPaint.setColor(Color.BLACK);
            this.fillPaint.setStyle(Paint.Style.FILL);
            this.strokePaint = new Paint();
            this.strokePaint.setAntiAlias(true);
            this.strokePaint.setTextSize(16.0f * getResources().getDisplayMetrics().density);
            this.strokePaint.setColor(Color.BLACK);
            this.strokePaint.setStyle(Paint.Style.STROKE);
            // 4 px regardless of density. The stroke is centred on the glyph edge and the fill
            // covers its inner half, so about 2 px shows outside.
            this.strokePaint.setStrokeWidth(4.0f);
        } catch (Exception e) {
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        try {
            // Subtracting the negative ascent moves the baseline down from the top padding by the
            // ascent height; for example, padding 4 and ascent -30 put the baseline at y 34.
            fillPaint.getTextPath(text, 0, text.length(), getPaddingLeft(), getPaddingTop() - ascent, textPath);
            canvas.drawPath(textPath, strokePaint);
            canvas.drawPath(textPath, fillPaint);
        } catch (Exception e) {
        }
        // Runs after the outline is drawn, so anything TextView draws itself lands on top of it.
        super.onDraw(canvas);
    }

    /**
     * An overload taking String, not TextView's setText(CharSequence). requestLayout is needed
     * because the measured width depends on this text.
     */
    public final void setText(String newText) {
        text = newText;
        try {
            requestLayout();
        } catch (Exception e) {
        }
        try {
            invalidate();
        } catch (Exception e) {
        }
    }

    @Override
    public final void setTextSize(float size) {
        try {
            // The size goes straight to the paints as pixels, without the sp scaling that
            // TextView.setTextSize applies.
            fillPaint.setTextSize(size);
            strokePaint.setTextSize(size);
            requestLayout();
            invalidate();
        } catch (Exception e) {
        }
    }

    public final void resetColors() {
        try {
            // White text with a black outline.
            fillPaint.setColor(Color.WHITE);
            strokePaint.setColor(Color.BLACK);
            invalidate();
        } catch (Exception e) {
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        } catch (Exception e) {
        }
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        try {
            int mode = MeasureSpec.getMode(measureSpec);
            int size = MeasureSpec.getSize(measureSpec);
            // EXACTLY takes the parent's size. Otherwise the result is text width plus padding,
            // clamped under AT_MOST. For example, width 100.6 truncates to 100, plus 8 + 8 of
            // padding gives 116, and AT_MOST 90 yields 90.
            if (mode == MeasureSpec.EXACTLY) {
                result = size;
            } else {
                result = (int) this.fillPaint.measureText(this.text) + getPaddingLeft() + getPaddingRight();
                if (mode == MeasureSpec.AT_MOST) {
                    result = Math.min(result, size);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        try {
            int mode = MeasureSpec.getMode(measureSpec);
            int size = MeasureSpec.getSize(measureSpec);
            // Updated on every measure, even in EXACTLY mode, because onDraw depends on it.
            this.ascent = ((int) this.fillPaint.ascent());
            if (mode == MeasureSpec.EXACTLY) {
                result = size;
            } else {
                int paddingTop = getPaddingTop();
                int paddingBottom = getPaddingBottom();
                // Descent is positive and ascent negative, so descent 8 and ascent -30 give a text
                // height of 38 px.
                int textHeight = (int) (this.fillPaint.descent() + -this.ascent);
                result = paddingTop + paddingBottom + textHeight;
                if (mode == MeasureSpec.AT_MOST) {
                    result = Math.min(result, size);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }
}
