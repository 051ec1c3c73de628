package com.seldetra.screenshotultimatepro.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.seldetra.screenshotultimatepro.AppUtils;
import com.seldetra.screenshotultimatepro.R;
import com.seldetra.screenshotultimatepro.ViewFactory;

import java.io.FileOutputStream;

/**
 * Crop screen for the image of the intent's data Uri. The crop rectangle starts as the whole image;
 * dragging inside it moves it, dragging near an edge or corner resizes it. Save either writes the
 * cropped image to the "output" Uri or, with "return-data" true, returns the rectangle in image
 * pixels as the int extras crop_x, crop_y, crop_width and crop_height; both end with RESULT_OK.
 */
public class CropImage extends Activity {
    Bitmap bitmap;
    Rect crop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bitmap = AppUtils.loadBitmap(getIntent().getData().getPath(), true);
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        crop = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        LinearLayout layout = ViewFactory.createVerticalLayout(this);
        layout.addView(new CropView(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
        LinearLayout buttons = new LinearLayout(this);
        Button cancel = ViewFactory.createWeightedButton(this);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        buttons.addView(cancel);
        Button save = ViewFactory.createWeightedButton(this);
        save.setText(R.string.save);
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveCrop();
            }
        });
        buttons.addView(save);
        layout.addView(buttons);
        setContentView(layout);
    }

    void saveCrop() {
        try {
            Intent result = new Intent();
            if (getIntent().getBooleanExtra("return-data", false)) {
                result.putExtra("crop_x", crop.left);
                result.putExtra("crop_y", crop.top);
                result.putExtra("crop_width", crop.width());
                result.putExtra("crop_height", crop.height());
            } else {
                String output = ((Uri) getIntent().getParcelableExtra("output")).getPath();
                Bitmap cropped = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
                FileOutputStream out = new FileOutputStream(output, false);
                // the format follows the extension: .jpg or .jpeg gives JPEG, anything else PNG
                if (output.toLowerCase().endsWith(".jpg") || output.toLowerCase().endsWith(".jpeg")) {
                    cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } else {
                    cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                out.close();
            }
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Shows the image fitted into the view with the crop rectangle over it. Touches are turned into
     * image pixels, so the rectangle is kept in image pixels and inside the image.
     */
    final class CropView extends View {
        final float reach = 24 * getResources().getDisplayMetrics().density;
        final Paint paint = new Paint();
        float scale = 1;
        float left = 0;
        float top = 0;
        /** Edges being dragged: 1 left, 2 top, 4 right, 8 bottom; 15 moves the whole rectangle. */
        int edges = 0;
        float lastX;
        float lastY;

        CropView(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            left = (w - bitmap.getWidth() * scale) / 2;
            top = (h - bitmap.getHeight() * scale) / 2;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            RectF image = new RectF(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
            RectF r = new RectF(left + crop.left * scale, top + crop.top * scale, left + crop.right * scale, top + crop.bottom * scale);
            canvas.drawBitmap(bitmap, null, image, null);
            // the part outside the rectangle is darkened
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x99000000);
            canvas.drawRect(image.left, image.top, image.right, r.top, paint);
            canvas.drawRect(image.left, r.bottom, image.right, image.bottom, paint);
            canvas.drawRect(image.left, r.top, r.left, r.bottom, paint);
            canvas.drawRect(r.right, r.top, image.right, r.bottom, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(reach / 12);
            paint.setColor(Color.WHITE);
            canvas.drawRect(r, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = (event.getX() - left) / scale;
            float y = (event.getY() - top) / scale;
            float near = reach / scale;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                edges = 0;
                if (y > crop.top - near && y < crop.bottom + near) {
                    edges |= Math.abs(x - crop.left) < near ? 1 : Math.abs(x - crop.right) < near ? 4 : 0;
                }
                if (x > crop.left - near && x < crop.right + near) {
                    edges |= Math.abs(y - crop.top) < near ? 2 : Math.abs(y - crop.bottom) < near ? 8 : 0;
                }
                if (edges == 0 && crop.contains((int) x, (int) y)) {
                    edges = 15;
                }
                lastX = x;
                lastY = y;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                int dx = Math.round(x - lastX);
                int dy = Math.round(y - lastY);
                if (edges == 15) {
                    dx = Math.max(-crop.left, Math.min(dx, bitmap.getWidth() - crop.right));
                    dy = Math.max(-crop.top, Math.min(dy, bitmap.getHeight() - crop.bottom));
                    crop.offset(dx, dy);
                } else {
                    // an edge never passes the opposite one, so at least one pixel stays
                    if ((edges & 1) != 0) crop.left = Math.max(0, Math.min(crop.left + dx, crop.right - 1));
                    if ((edges & 4) != 0) crop.right = Math.max(crop.left + 1, Math.min(crop.right + dx, bitmap.getWidth()));
                    if ((edges & 2) != 0) crop.top = Math.max(0, Math.min(crop.top + dy, crop.bottom - 1));
                    if ((edges & 8) != 0) crop.bottom = Math.max(crop.top + 1, Math.min(crop.bottom + dy, bitmap.getHeight()));
                }
                lastX += dx;
                lastY += dy;
                invalidate();
            }
            return true;
        }
    }
}
