/*
 * Launches the app from its manifest launcher intent with RemoteStubServer answering the remote
 * calls, checks that the splash opens MainActivity, and records each screen. show renders an
 * activity's decor view to a 480 by 800 PNG under target/screens and prints the visible text that
 * collect gathers from the view tree. The server's URL is set in RemoteAccess.server before any
 * activity is built, and the server is stopped at the end.
 */
package com.brarerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalranix.core.app.ExApplication;
import com.dalranix.core.remote.RemoteAccess;
import com.dalranix.stub.RemoteStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way a phone does: the manifest's launcher intent, the splash, then the main
 * screen, with the stand-in server running. Saves a screenshot of each screen under target/screens and prints what each shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherShowsSplashThenMainScreen() throws Exception {
		RemoteStubServer server = new RemoteStubServer(0).start();
		RemoteAccess.server = server.getUrl();
		ExApplication app = ExApplication.Get();
		// The application's config must already carry channel_exit_app.
		assertNotNull(ExApplication.configRb.get("channel_exit_app"));

		// The splash class is taken from the launcher intent rather than named, so the test
		// follows whatever the manifest declares.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> splashClass = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		ActivityController<? extends Activity> splash = Robolectric.buildActivity(splashClass, launch).setup();
		// The splash layout must contain a version_label view, looked up by name at run time.
		assertNotNull(splash.get().findViewById(app.getResources().getIdentifier("version_label", "id", app.getPackageName())));
		show("splash", splash.get());

		Intent next = null;
		// Polls up to 50 times at 100 ms, 5 seconds in all; starts without a component are
		// skipped, so only an explicit screen counts.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash.get()).getNextStartedActivity();
			if (next != null && next.getComponent() == null) next = null;
		}
		assertNotNull("splash opened nothing", next);
		assertEquals(com.brarerex.floatview.MainActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<com.brarerex.floatview.MainActivity> main =
				Robolectric.buildActivity(com.brarerex.floatview.MainActivity.class, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		show("main", main.get());
		server.stop();
	}

	/**
	 * Forces an exact 480 by 800 measure and layout, so the picture has a fixed size whatever the
	 * emulated display, then draws the tree into a bitmap.
	 */
	private static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		StringBuilder text = new StringBuilder();
		collect(root, text);
		System.out.println("[" + name + "] " + activity.getClass().getSimpleName() + " shows:" + text + "  -> " + file);
	}

	/**
	 * Walks the tree depth first and appends each shown, non-empty TextView text between « and »
	 * marks.
	 */
	private static void collect(View view, StringBuilder text) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			text.append(" «").append(((TextView) view).getText()).append('»');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
	}
}
