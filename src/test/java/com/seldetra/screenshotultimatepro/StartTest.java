package com.seldetra.screenshotultimatepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: opens the launcher activity with the service bound, prints the
 * texts on screen and saves a picture of the window to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startShowsTheMainScreenWithTheServiceBound() throws Exception {
		AppHost host = new AppHost();
		// The service is started before the launch, so the main fragment must hold this very
		// instance.
		serviceAll service = host.startService();
		viewStart1 activity = host.launch().get();

		MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("main");
		assertSame(service, main.service);
		View window = activity.getWindow().getDecorView();
		List<String> texts = AppHost.texts(window);
		assertTrue(texts.contains(activity.getString(R.string.take_screenshot)));
		assertTrue(texts.contains(activity.getString(R.string.triggers)));

		System.out.println("== " + activity.getTitle() + " (service bound: " + (main.service != null) + ")");
		for (String text : texts) System.out.println(text);
		// This is null when no dialog was ever shown, and a dismissed dialog is not printed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog: " + AppHost.texts(dialog.getWindow().getDecorView()));
		}

		// createBitmap throws for a zero width or height, so the window must already be laid out
		// by the launch.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		// Real pixels are drawn only because the class runs in native graphics mode.
		window.draw(new Canvas(picture));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		// PNG is lossless, so the quality of 100 is ignored.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Two panes put the screenshots beside the main screen; Back with no trigger on closes the app. */
	@Test
	public void twoPaneStartAndBack() throws Exception {
		AppHost host = new AppHost();
		// These are written before the service starts and the activity launches, so both read
		// them.
		new Prefs(host.app).setString("sett_layout1", "double");
		new Prefs(host.app).setBoolean("mssg_start3rrfede", true);
		new Prefs(host.app).setInt("didtakessokint", 2);
		host.startService();
		viewStart1 activity = host.launch().get();

		// The "double" layout puts the screenshots fragment in the right-hand container.
		assertEquals(R.id.fragment_right, activity.getSupportFragmentManager().findFragmentByTag("screenshots").getId());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// Back also stops the service, and the stopped-service intent names it.
		assertEquals(serviceAll.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
	}
}
