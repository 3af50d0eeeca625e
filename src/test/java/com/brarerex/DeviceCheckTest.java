/*
 * Robolectric tests for the settings screen and the device checks behind it. Most tests start from
 * a settings screen whose flags all pass, clear one or more flags, call
 * UtilCheckRootDevice.checkRootDevice and then read the latest alert, press its buttons and
 * inspect the next started intent. Other tests cover the delayed reset of root-only settings and
 * the phone facts the app reads.
 */
package com.brarerex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalranix.core.activity.FaqActivity;
import com.dalranix.core.utils.RUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceCheckTest {
	/**
	 * The default locale when the test was built, put back after each test because supportPage
	 * changes it.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/**
	 * Advances Robolectric's paused main-looper clock by ms, running the tasks that fall due.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The settings screen after its own check, then given a device that passes every check. */
	private static SettingActivity settings() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Idling lets work the screen posts on start finish before the dialog record is cleared,
		// so message() later sees only alerts the test raised.
		idle(200);
		ShadowAlertDialog.reset();
		// Every flag is set to its passing value so a test can fail chosen checks by clearing
		// them.
		a.isDeviceRooted = true;
		a.isAuthed = true;
		a.storeDir = a.getFilesDir().getPath();
		a.isSupportDevice = true;
		return a;
	}

	/**
	 * Null when no alert was shown or the latest one is no longer showing; otherwise its message
	 * text.
	 */
	private static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	private static void click(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// idle(0) runs what the click posted without moving the clock.
		idle(0);
	}

	private static Intent next() {
		// Each call takes one intent off the application's record of started activities, so
		// consecutive calls return consecutive starts.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String s(String name) {
		// Expected texts come from the app's string resources by name, so assertions do not depend
		// on one language.
		return RUtils.getRString(name);
	}

	@Test
	public void settingsScreen() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		idle(200);
		assertTrue(a.findPreference("hide_notify") instanceof CheckBoxPreference);
		assertTrue(a.findPreference("yahangjieping") instanceof CheckBoxPreference);
		assertEquals(StoreDirUtil.getDefault(a).getPath(), a.storeDir);
		assertTrue(a.isSupportDevice);

		// List rows are clicked by position: row 3 opens the FAQ screen and row 2 runs the manual
		// update check.
		a.getListView().performItemClick(null, 3, 3);
		assertEquals(FaqActivity.class.getName(), next().getComponent().getClassName());
		// the manual update check reports a missing network in a dialog
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a.getListView().performItemClick(null, 2, 2);
		assertEquals(s("fm_your_network_unavailable"), message());
	}

	@Test
	public void checksRunInOrderAndShowOnlyTheFirstFailingAlert() {
		SettingActivity a = settings();
		a.isSupportDevice = false; // passing root, auth and store outranks support
		assertTrue(UtilCheckRootDevice.checkRootDevice(a));
		assertNull(message());

		// With every check failing, the support alert is the one shown.
		a.isDeviceRooted = a.isAuthed = a.isSupportDevice = false;
		a.storeDir = null;
		assertFalse(UtilCheckRootDevice.checkRootDevice(a));
		assertEquals(s("fm_unsupport_tip_content"), message());

		ShadowAlertDialog.reset();
		a.isSupportDevice = true;
		// Supported but not authorised returns false with no alert at all.
		assertFalse(UtilCheckRootDevice.checkRootDevice(a));
		assertNull(message()); // not authorised: no alert

		a.isAuthed = true;
		// With authorisation passing, a missing store directory gives the no-storage alert.
		assertFalse(UtilCheckRootDevice.checkRootDevice(a));
		assertEquals(s("fm_no_sdcard_to_store_mp4"), message());

		a.storeDir = a.getFilesDir().getPath();
		// Only root is still failing here, so its alert shows last.
		assertFalse(UtilCheckRootDevice.checkRootDevice(a));
		assertEquals(s("fm_no_root_tip_content"), message());
	}

	/**
	 * Sets the default locale, fails support and root, presses the support alert's positive button
	 * and returns the url extra of the HtmlDocumentActivity it starts.
	 */
	private static String supportPage(Locale locale) {
		Locale.setDefault(locale);
		SettingActivity a = settings();
		a.isSupportDevice = a.isDeviceRooted = false;
		UtilCheckRootDevice.checkRootDevice(a);
		click(AlertDialog.BUTTON_POSITIVE);
		Intent it = next();
		assertEquals(HtmlDocumentActivity.class.getName(), it.getComponent().getClassName());
		return it.getStringExtra("url");
	}

	@Test
	public void supportPageIsChineseForEveryChineseLocaleOnly() {
		// zh_CN and zh_TW both map to the _zh page, while ja_JP gets the _en page.
		assertEquals("file:///android_asset/support_device_zh.html", supportPage(Locale.SIMPLIFIED_CHINESE));
		assertEquals("file:///android_asset/support_device_zh.html", supportPage(Locale.TRADITIONAL_CHINESE));
		assertEquals("file:///android_asset/support_device_en.html", supportPage(Locale.JAPAN));
	}

	@Test
	public void notSupportedAlertOpensThePageOrLeavesTheApp() {
		String url = supportPage(Locale.US);
		// The page screen is started with that url as its extra, and the WebView that is its
		// content's first child must have loaded it.
		HtmlDocumentActivity page = Robolectric.buildActivity(HtmlDocumentActivity.class,
				new Intent().putExtra("url", url)).setup().get();
		ViewGroup content = page.findViewById(android.R.id.content);
		assertEquals(url, shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());

		SettingActivity a = settings();
		a.isSupportDevice = a.isDeviceRooted = false;
		UtilCheckRootDevice.checkRootDevice(a);
		// The negative button finishes the settings screen and also kills the process.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void noRootAlertSearchesTheModelOrOpensTheStoreAndLeaves() {
		SettingActivity a = settings();
		a.isDeviceRooted = false;
		UtilCheckRootDevice.checkRootDevice(a);
		click(AlertDialog.BUTTON_POSITIVE);
		// The search query is "root", the brand and the model joined by +, so brand X and model Y
		// give q=root+X+Y.
		assertEquals("https://www.google.com/#hl=en&q=root+" + Build.BRAND + "+" + Build.MODEL,
				next().getDataString());

		// The same screen can raise the alert again; its negative button opens a market details
		// page and leaves the app.
		UtilCheckRootDevice.checkRootDevice(a);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("market://details?id=com.screenrecnoroot", next().getDataString());
		assertTrue(a.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void noSdCardAlertClosesOnlyAScreenOpenedForIt() {
		SettingActivity a = settings();
		a.storeDir = null;
		UtilCheckRootDevice.checkRootDevice(a);
		// Raised from an activity, the no-storage alert's negative button only dismisses it and
		// the screen stays open.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertNull(message());
		assertFalse(a.isFinishing());

		// Given the application context, alert starts AlertInActivityUtil to host the dialog.
		AlertUtilNoSDcard.alert(RuntimeEnvironment.getApplication());
		Intent it = next();
		assertEquals(AlertInActivityUtil.class.getName(), it.getComponent().getClassName());
		AlertInActivityUtil host = Robolectric.buildActivity(AlertInActivityUtil.class, it).setup().get();
		assertEquals(s("fm_no_sdcard_to_store_mp4"), message());
		// Back leaves the alert showing; only the negative button closes it, and that finishes the
		// host screen.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		assertEquals(s("fm_no_sdcard_to_store_mp4"), message());
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(host.isFinishing());
	}

	@Test
	public void deviceNotRootedResetsTheRootSettings200msLater() {
		SettingActivity a = settings();
		CheckBoxPreference hide = (CheckBoxPreference) a.findPreference("hide_notify");
		CheckBoxPreference shake = (CheckBoxPreference) a.findPreference("yahangjieping");
		// The boxes start opposite to their target states so the change is visible.
		hide.setChecked(false);
		shake.setChecked(true);
		UtilDeviceNotRooted.execute(a);
		// Nothing changes at 199 ms; one more millisecond checks hide_notify and clears
		// yahangjieping.
		idle(199);
		assertFalse(hide.isChecked());
		idle(1);
		assertTrue(hide.isChecked());
		assertFalse(shake.isChecked());
	}

	@Test
	public void phoneFacts() {
		Context c = RuntimeEnvironment.getApplication();
		// true is written as 1 under show_touches in Settings.System, and after false
		// getShowTouches reads back false.
		SettingShowTouchesController.setShowTouches(c, true);
		assertEquals(1, Settings.System.getInt(c.getContentResolver(), "show_touches", 0));
		SettingShowTouchesController.setShowTouches(c, false);
		assertFalse(SettingShowTouchesController.getShowTouches(c));

		// The default store directory exists as a directory named SupperLulu.
		File dir = StoreDirUtil.getDefault(c);
		assertTrue(dir.isDirectory());
		assertEquals("SupperLulu", dir.getName());

		assertEquals(s("fm_app_name"), UtilAppNameString.get());

		MobileInfoChecker.MobileInfo info = MobileInfoChecker.check(c);
		// check(null) returns the very object from the first call, so the info is kept after the
		// first check.
		assertSame(info, MobileInfoChecker.check(null));
		assertTrue(info.processorCount >= 1);
		assertTrue(info.memTotal > 0);
		assertEquals(c.getResources().getDisplayMetrics().widthPixels, info.width);
		// hasScreencap follows whether /system/bin/screencap exists where the test runs.
		assertEquals(new File("/system/bin/screencap").exists(), info.hasScreencap);
	}
}
