package com.seldetra.screenshotultimatepro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays the Android host under Robolectric, which records startService() and bindService() but
 * creates no service: it creates serviceAll, hands its binder to bindService() callers and delivers
 * the recorded start intents to it.
 */
public class AppHost {
	public final Application app = RuntimeEnvironment.getApplication();
	public ServiceController<serviceAll> controller;
	public serviceAll service;

	/** Creates the service as the host does on the first startService(). */
	public serviceAll startService() {
		controller = Robolectric.buildService(serviceAll.class).create();
		service = controller.get();
		// Activities that bind to serviceAll receive this service's binder from now on.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceAll.class), service.onBind(null));
		return service;
	}

	/** Opens the launcher's activity, the way the launcher intent does. */
	public ActivityController<viewStart1> launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<viewStart1> activity = Robolectric.buildActivity(viewStart1.class, launcher).setup();
		// Runs what the activity posted during setup and delivers the service starts it asked for.
		idle();
		return activity;
	}

	/** Runs the main thread's due tasks and delivers the start intents recorded since. */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		// Every recorded start is drained, so one that is not for serviceAll is dropped, not left
		// for later.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			// Starts recorded while no service exists are dropped as well.
			if (service != null && serviceAll.class.getName().equals(started.getComponent().getClassName())) {
				// Flags are always 0 and the start id is always 1.
				controller.withIntent(started).startCommand(0, 1);
			}
		}
	}

	/**
	 * Lets the main thread's clock run with real time, and worker threads run, until the condition
	 * holds or 30 s pass.
	 */
	public boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.call()) return true;
			// The real sleep lets worker threads run. The looper's clock then moves the same 50
			// ms, so delayed main-thread tasks fall due.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		}
		return false;
	}

	/** The texts of every TextView (buttons included) under the view. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// Hidden views and blank texts are skipped, so list positions count only visible,
		// non-blank texts.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().toString().trim().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/** The button under root whose text is the string, or null. */
	public static View button(View root, String text) {
		// Only a Button matches, and only on its whole text; a plain TextView with that text is
		// passed over. Depth-first, so the first match in screen order wins.
		if (root instanceof android.widget.Button && text.contentEquals(((TextView) root).getText())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = button(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
