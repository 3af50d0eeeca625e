/*
 * Drives the recorder's activities and service through Robolectric: the splash's startup effects
 * and root dialog, the main screen's buttons, a real recording into /sdcard/RECTest1 found by
 * polling the directory, start and stop ordering, the service's broadcast handling, and the
 * finishing screen. Timed work is observed by mixing real sleeps with idling the main looper. The
 * recording test deletes the files and the folder it created.
 */
package com.brarerex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarerex.floatview.FloatViewService;
import com.brarerex.floatview.MainActivity;
import com.brarerex.screenshot.RecordAction;
import com.dalranix.core.app.ExApplication;
import com.dalranix.core.utils.RUtils;
import com.dalranix.core.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.time.Duration;

/** The recorder's screens, each from its start to its result, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
	private final ExApplication app = ExApplication.Get();

	/**
	 * Runs what is due on the main looper now, without advancing its clock.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Removes and returns the oldest activity start recorded on the application, or null when none
	 * is left, so each call uses up one start.
	 */
	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void splashTakesRootStartsServiceAndRootDialogButtons() {
		// The hideStatusPanel extra must make the window full screen; creating the splash also
		// starts ScreenRECService and sends a broadcast asking for the screenshot notification.
		LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class,
				new Intent().putExtra("hideStatusPanel", true)).setup().get();
		assertNotEquals(0, splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(ScreenRECService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent ask = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(RecordAction.ACTION, ask.getAction());
		assertEquals("show_screenshot_notification", ask.getStringExtra("action"));

		// The positive button only closes the dialog; the negative one stops ScreenRECService and
		// then FloatViewService, as the stopped-service queue shows, goes to the home screen and
		// kills the process.
		splash.dialog_Root(splash);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		splash.dialog_Root(splash);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(ScreenRECService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(FloatViewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(shadowOf(splash).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void mainScreenOpensEveryPartAndRunsTheNotice() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// One setup of the main screen is expected to leave the run counter at 2 in the shared
		// preferences.
		assertEquals(2, SharedPreferencesUtils.getMinJieKaiFaPreferences(app).getInt("app_run_count", 0));
		// Buttons and the screens they open pair up by index.
		String[] buttons = { "open_recorder", "open_recordings", "open_settings" };
		Class<?>[] screens = { MyActivity.class, ScreenImageExplorer.class, SettingActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(RUtils.getRID(buttons[i])).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		main.findViewById(RUtils.getRID("start_float_view")).performClick();
		assertEquals(FloatViewService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/**
	 * Returns a file in dir whose name was not in before, or null while the number of entries is
	 * unchanged; before is null when the directory did not exist yet, and then any entry counts as
	 * new.
	 */
	private File newest(File dir, String[] before) {
		File[] files = dir.listFiles();
		if (files == null || files.length == (before == null ? 0 : before.length)) return null;
		for (File f : files) if (before == null || !java.util.Arrays.asList(before).contains(f.getName())) return f;
		return null;
	}

	@Test
	public void recordingGrowsTheFileAndStopOffersIt() throws Exception {
		File dir = new File("/sdcard/RECTest1");
		String[] before = dir.list();
		MyActivity rec = Robolectric.buildActivity(MyActivity.class).setup().get();
		rec.findViewById(RUtils.getRID("start_record")).performClick();
		// Pressing start first installs the ffmpeg_a executable in app storage.
		assertTrue(new File(rec.getFilesDir(), "ffmpeg_a").canExecute());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		File out = null;
		// Polls up to 50 times at 50 ms, 2.5 seconds in all, for the recording file to appear.
		for (int i = 0; i < 50 && (out = newest(dir, before)) == null; i++) Thread.sleep(50);
		try {
			// The name is a date, an underscore and seven digits, with an .mp4 extension.
			assertTrue(out.getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d{7}\\.mp4"));
			Thread.sleep(400);
			long first = out.length();
			Thread.sleep(400);
			assertTrue("grows while recording", out.length() > first);
			// A size that stays the same over 300 ms is the sign that writing to the old file
			// ended.
			rec.startRecord();
			long stopped = out.length();
			Thread.sleep(300);
			assertEquals("a new start stops the running one", stopped, out.length());
			// The stopped file is removed and the listing taken again, so the recording begun by
			// the second start is found as the one new entry.
			out.delete();
			String[] rest = dir.list();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			for (int i = 0; i < 50 && (out = newest(dir, rest)) == null; i++) Thread.sleep(50);
			// Stopping offers the newest file in a chooser that wraps a VIEW intent for video/mp4.
			rec.findViewById(RUtils.getRID("stop_record")).performClick();
			Intent chooser = shadowOf(rec).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(Uri.fromFile(out), view.getData());
			assertEquals("video/mp4", view.getType());
		} finally {
			if (out != null) out.delete();
			dir.delete(); // only when empty
		}
	}

	@Test
	public void stopBeforeStartOrTheDelayedStartRecordsAndOpensNothing() throws Exception {
		File dir = new File("/sdcard/RECTest1");
		String[] before = dir.list();
		MyActivity rec = Robolectric.buildActivity(MyActivity.class).setup().get();
		// Stop with nothing running, then a start cancelled at once by stop: after a second of
		// looper time and real waiting, no file appears and no activity is opened.
		rec.stopRecording();
		rec.startRecord();
		rec.stopRecording();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Thread.sleep(300);
		assertNull(newest(dir, before));
		assertNull(shadowOf(rec).getNextStartedActivity());
	}

	@Test
	public void serviceActsOnItsBroadcastsOnlyWhileRunning() {
		// Only create is run, which is enough for the service to react to RecordAction broadcasts;
		// the unknown action is ignored, so exactly one notification exists.
		ServiceController<ScreenRECService> service = Robolectric.buildService(ScreenRECService.class).create();
		app.sendBroadcast(RecordAction.getActionIntent("show_screenshot_notification"));
		app.sendBroadcast(RecordAction.getActionIntent("unknown"));
		idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// Tapping the notification opens the recordings screen, and posting it starts no activity.
		Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(ScreenImageExplorer.class.getName(), tap.getComponent().getClassName());
		assertNull(nextStarted());

		// Both open actions start a VIEW for the path extra as video/mp4, with
		// FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from outside
		// an activity.
		for (String action : new String[] { "open_record_file", "open_record_file_action" }) {
			app.sendBroadcast(RecordAction.getActionIntent(action).putExtra("path", "/sdcard/RECTest1/a.mp4"));
			idle();
			Intent open = nextStarted();
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals(Uri.fromFile(new File("/sdcard/RECTest1/a.mp4")), open.getData());
			assertEquals("video/mp4", open.getType());
			assertNotEquals(0, open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		// After destroy, the same broadcast starts nothing.
		service.destroy();
		app.sendBroadcast(RecordAction.getActionIntent("open_record_file").putExtra("path", "/x.mp4"));
		idle();
		assertNull(nextStarted());
	}

	@Test
	public void finishedScreenCountsToHundredThenOpensTheRecording() throws Exception {
		Robolectric.buildService(ScreenRECService.class).create();
		// The service is created first, then the finishing screen is given the output file path.
		EndRecordAlertDialog end = Robolectric.buildActivity(EndRecordAlertDialog.class,
				new Intent().putExtra("out_file", "/sdcard/RECTest1/b.mp4")).setup().get();
		ProgressBar bar = end.findViewById(RUtils.getRID("seek_bar"));
		TextView label = end.findViewById(RUtils.getRID("text2"));
		// Back is consumed and does not finish the screen while the progress runs.
		assertTrue("back swallowed", end.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(end.isFinishing());
		int seen = -1;
		// Up to 200 polls of 50 ms, 10 seconds in all, checking each time that the progress never
		// goes down, until the screen finishes itself.
		for (int i = 0; i < 200 && !end.isFinishing(); i++) {
			Thread.sleep(50);
			idle();
			assertTrue(bar.getProgress() >= seen);
			seen = bar.getProgress();
		}
		assertTrue(end.isFinishing());
		assertEquals(100, bar.getProgress());
		assertEquals("Progress 100%", label.getText().toString());
		// Reaching 100 opens the recording the screen was given.
		Intent open = nextStarted();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/RECTest1/b.mp4")), open.getData());

		// Without an out_file extra, button1 finishes the screen.
		EndRecordAlertDialog again = Robolectric.buildActivity(EndRecordAlertDialog.class).setup().get();
		again.findViewById(RUtils.getRID("button1")).performClick();
		assertTrue(again.isFinishing());
	}
}
