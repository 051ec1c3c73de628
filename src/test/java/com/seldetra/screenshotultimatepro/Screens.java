package com.seldetra.screenshotultimatepro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests do on the screens: run the main looper, touch, read the shown alerts. */
final class Screens {

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses the latest alert's positive button. */
	static void ok() {
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static Bitmap decode(File f) {
		return BitmapFactory.decodeFile(f.getPath());
	}
}
