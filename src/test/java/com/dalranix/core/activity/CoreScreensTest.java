/*
 * Robolectric tests for the logout, exit and global alert screens, and for the channel action
 * names. Each test starts with an empty ExitActivity.activitys list and builds its activities
 * directly. It drives the latest AlertDialog through click() and reads launched intents through
 * next(). When one step launches an activity, the test builds that activity by hand so the flow
 * can go on. The shared broadcast intent is the payload that both GlobalReceiver and
 * AlertDialogActivity read.
 */
package com.dalranix.core.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;

import com.dalranix.core.app.ExApplication;
import com.dalranix.core.receiver.GlobalReceiver;
import com.dalranix.core.utils.ChannelUtils;
import com.dalranix.core.utils.RUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class CoreScreensTest {
	/**
	 * The Robolectric application context, used as the receiver's context and as the source of the
	 * default preferences.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The alert screens are expected to show the title "T" and the message "M". The action string
	 * is passed unchanged to GlobalReceiver.onReceive.
	 */
	private final Intent broadcast = new Intent("alert").putExtra("title", "T").putExtra("message", "M");

	@Before
	public void noOpenScreens() {
		// activitys is a static list that outlives a single test. Clearing it keeps screens
		// registered by an earlier test out of the exit assertions.
		ExitActivity.activitys.clear();
	}

	/**
	 * Returns whichever dialog was shown last. Tests rely on the screen just built being the one
	 * that showed it.
	 */
	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idling the main looper after the click runs any posted work, such as finish or
	 * startActivity, before the assertions look at it.
	 */
	private static void click(int which) {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * getNextStartedActivity removes the intent it returns. Successive calls therefore walk the
	 * launched intents in order and yield null once none are left.
	 */
	private Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void logoutConfirmClearsPreferencesAndExitClosesEveryScreen() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
		// Seeds a preference so that the emptiness check after confirming shows the default
		// preferences were wiped.
		sp.edit().putBoolean("hide_notify", true).commit();
		// Opened before the logout screen so the exit step can be shown to close screens other
		// than the one that asked for it.
		AlertDialogActivity other = Robolectric.buildActivity(AlertDialogActivity.class, broadcast).setup().get();
		LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class).setup().get();
		assertEquals(RUtils.getRString("fm_confirm_logout"), shadowOf(dialog()).getMessage().toString());
		// In this dialog the neutral button is the one that confirms the logout.
		click(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(sp.getAll().isEmpty());

		// Confirming launches ExitActivity, but Robolectric only runs it once it is built by hand
		// from this intent.
		Intent exit = next();
		assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
		ExitActivity e = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
		// ExitActivity finishes every tracked screen, itself included. It empties the list and
		// ends the process, which ShadowProcess records as a kill.
		assertTrue(other.isFinishing() && logout.isFinishing() && e.isFinishing());
		assertTrue(ExitActivity.activitys.isEmpty());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void logoutCancelClosesTheScreenAndBackDoesNot() {
		LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class).setup().get();
		// Back on the logout dialog is expected to be ignored, so the dialog stays up.
		dialog().onBackPressed();
		assertTrue(dialog().isShowing());
		// The negative button dismisses the dialog and finishes the screen without launching
		// anything.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
		assertTrue(logout.isFinishing());
		assertNull(next());
	}

	@Test
	public void broadcastOpensAnAlertScreenThatClosesWithItsDialog() {
		// Calls the receiver directly. It is expected to launch AlertDialogActivity with the
		// broadcast's extras carried over.
		new GlobalReceiver().onReceive(app, broadcast);
		Intent it = next();
		assertEquals(AlertDialogActivity.class.getName(), it.getComponent().getClassName());
		AlertDialogActivity a = Robolectric.buildActivity(AlertDialogActivity.class, it).setup().get();
		assertEquals("T", shadowOf(dialog()).getTitle().toString());
		assertEquals("M", shadowOf(dialog()).getMessage().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void onlyOneGlobalAlertAtATime() {
		// The controller is kept so that this alert screen can later be driven through its
		// teardown.
		ActivityController<AlertDialogActivity> c =
				Robolectric.buildActivity(AlertDialogActivity.class, broadcast).setup();
		// While one alert screen is alive, a second broadcast launches nothing.
		new GlobalReceiver().onReceive(app, broadcast);
		assertNull(next());
		// Once that screen is destroyed, the same broadcast launches a new alert screen.
		c.pause().stop().destroy();
		new GlobalReceiver().onReceive(app, broadcast);
		assertNotNull(next());
	}

	@Test
	public void channelActionsTakeThePackagesPrefix() throws Exception {
		// The prefix every channel action is expected to carry under the default package name.
		String rec = "com.dalranix.minjiekaifa.rec.channel.";
		assertEquals(rec + "RECOMMEND_SOFT", ChannelUtils.RECOMMEND_SOFT);
		assertEquals(rec + "ABOUT", ChannelUtils.ABOUT);
		assertEquals(rec + "EXIT_APP", ChannelUtils.EXIT_APP);
		assertEquals(rec + "LOGOUT_APP", ChannelUtils.LOGOUT_APP);

		// initProperties is private and static, so it is reached by reflection and invoked with a
		// null receiver.
		Method init = ExApplication.class.getDeclaredMethod("initProperties", Context.class);
		init.setAccessible(true);
		// Supplies a context reporting a different package name. The expected configRb value shows
		// that the channel prefix follows the package name.
		init.invoke(null, new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "com.iscreenrecorder.pro";
			}
		});
		assertEquals("com.dalranix.minjiekaifa.recpro.channel.EXIT_APP", ExApplication.configRb.get("channel_exit_app"));
	}
}
