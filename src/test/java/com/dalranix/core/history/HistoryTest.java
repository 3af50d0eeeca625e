/*
 * Robolectric tests for visit history: HistoryUtil storing and reading History rows, the
 * HistoryActivity list screen, and how History.datas survives storage. Visit is a bare ExActivity
 * whose getHistory returns whatever the test assigned. This lets record() feed any History into
 * HistoryUtil.recordHistory and then wait for the worker thread it starts. Each test begins with
 * an empty History table and a freshly created Visit. history() builds rows that reopen Visit with
 * one extra. Screens that load in the background are polled with idleUntil, which runs the main
 * looper between checks.
 */
package com.dalranix.core.history;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalranix.core.activity.ExActivity;
import com.dalranix.core.activity.HistoryActivity;
import com.dalranix.core.db.BaseDBInterface;
import com.dalranix.core.db.DBInterface;
import com.dalranix.core.utils.RUtils;
import com.dalranix.core.utils.TopBarUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	public static class Visit extends ExActivity {
		/**
		 * Set by record() just before recording. It may be null, which is used to check the
		 * failure path.
		 */
		History history;
		@Override
		public History getHistory() {
			return history;
		}
	}

	private Visit visit;

	/** The app's shared database, as DBInterface opens it. */
	static class Db extends BaseDBInterface {
		/**
		 * Exposes openDatabase so a test can run raw SQL on the History table.
		 */
		static SQLiteDatabase open() {
			return openDatabase();
		}
	}

	@Before
	public void setUp() {
		// Removes all History rows so that counts and largest-id lookups see only this test's
		// inserts.
		DBInterface.deleteAll(History.class);
		visit = Robolectric.buildActivity(Visit.class).create().get();
	}

	/**
	 * clazz is always Visit, so reopening one of these rows starts Visit with the given key as an
	 * extra.
	 */
	private static History history(String name, long saveTime, String key, Object value) {
		History h = new History();
		h.name = name;
		h.clazz = Visit.class;
		h.saveTime = saveTime;
		h.datas.put(key, value);
		return h;
	}

	/** Runs recordHistory with this history and waits for its worker thread. */
	private void record(History h) throws Exception {
		visit.history = h;
		// Threads are snapshotted before the call so that only threads started by recordHistory
		// are joined. The MIN_PRIORITY check picks out the recording worker, and each join waits
		// at most 5000 ms.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		HistoryUtil.recordHistory(visit);
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getPriority() == Thread.MIN_PRIORITY) t.join(5000);
	}

	private static void idleUntil(Callable<Boolean> done) throws Exception {
		// Up to 100 rounds of idling plus a 20 ms sleep, about two seconds in all. The final
		// assert makes a timeout fail the test.
		for (int i = 0; i < 100 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	@Test
	public void recordVisitSkipsRepeatAndKeeps120Newest() throws Exception {
		record(history("A", 0, "k", "v"));
		// Same name as the last row but different data: the count stays 1, so a repeat is judged
		// by name alone.
		record(history("A", 0, "k", "other"));
		assertEquals(1, DBInterface.getRowCount(History.class));
		record(history("B", 0, "k", "v"));
		assertEquals(2, DBInterface.getRowCount(History.class));
		assertEquals("B", HistoryUtil.getLastHistory().name);

		// 118 direct inserts bring the table to 120 rows. Recording C would make 121, and the cap
		// trims it back to 120 by dropping the oldest row, A.
		for (int i = 0; i < 118; i++)
			DBInterface.insertWithoutEqualsMaxId(history("n" + i, 0, "k", i));
		record(history("C", 0, "k", "v"));
		assertEquals(120, DBInterface.getRowCount(History.class));
		for (History h : HistoryUtil.readHistories(visit)) assertNotEquals("A", h.name);
	}

	@Test
	public void nullHistoryFailsOnWorkerThread() throws Exception {
		// A one-element array so the handler lambda can hand the exception back.
		final Throwable[] caught = new Throwable[1];
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// The worker's exception goes uncaught there and reaches the default handler. The finally
		// block restores the previous handler so later tests are unaffected.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> caught[0] = e);
		try {
			record(null);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		// The failure message names getHistory, and no row is stored.
		assertTrue(caught[0].getMessage().contains("getHistory"));
		assertEquals(0, DBInterface.getRowCount(History.class));
	}

	@Test
	public void historyScreenListsReopensTogglesDeletesAndClears() throws Exception {
		long now = System.currentTimeMillis();
		// Rows are inserted Old, New, Mid with saveTimes two hours, one second and one hour before
		// now. The expected New, Mid, Old order shows the list sorts by saveTime, newest first.
		DBInterface.insertWithoutEqualsMaxId(history("Old", now - 7200000, "k", "old"));
		DBInterface.insertWithoutEqualsMaxId(history("New", now - 1000, "page", 7));
		DBInterface.insertWithoutEqualsMaxId(history("Mid", now - 3600000, "k", "mid"));
		HistoryActivity act = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		final ListView list = act.findViewById(RUtils.getRID("history_list"));
		idleUntil(() -> list.getAdapter().getCount() == 3);
		String[] order = { "New", "Mid", "Old" };
		for (int i = 0; i < 3; i++) assertEquals(order[i], ((History) list.getAdapter().getItem(i)).name);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("New", ((TextView) row.findViewById(RUtils.getRID("history_title"))).getText().toString());
		// A save one second old is expected to show this fixed relative-time text.
		assertEquals("刚刚", ((TextView) row.findViewById(RUtils.getRID("history_time"))).getText().toString());
		// The per-row delete panel stays hidden until edit mode is on.
		assertEquals(View.GONE, row.findViewById(RUtils.getRID("t75del")).getVisibility());

		// Clicking a row reopens its clazz with its datas as extras. The page value arrives as the
		// int 7.
		list.performItemClick(null, 0, 0);
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(Visit.class.getName(), started.getComponent().getClassName());
		assertEquals(7, started.getIntExtra("page", 0));

		// The top bar button toggles edit mode. Its label reads Done while editing and Delete
		// otherwise.
		View btn = act.findViewById(RUtils.getRID("mjkf_top_bar_btn"));
		btn.performClick();
		assertEquals("Done", TopBarUtils.getBtnTxt(act));
		row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(RUtils.getRID("t75del")).getVisibility());
		// Deleting in edit mode removes both the list item and its database row.
		row.findViewById(RUtils.getRID("del_btn")).performClick();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, DBInterface.getRowCount(History.class));
		btn.performClick();
		assertEquals("Delete", TopBarUtils.getBtnTxt(act));
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(RUtils.getRID("t75del")).getVisibility());

		// Clearing asks for confirmation first. Nothing is deleted until the positive button runs,
		// and then the table and the list both end up empty.
		act.findViewById(RUtils.getRID("clear_history_btn")).performClick();
		assertEquals(2, DBInterface.getRowCount(History.class));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, DBInterface.getRowCount(History.class));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void emptyHistoryScreenToastsNoList() throws Exception {
		Robolectric.buildActivity(HistoryActivity.class).setup();
		// With no rows, the screen shows a toast instead of a list.
		idleUntil(() -> "No history yet".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void intoLastHistoryOpensLargestIdUnlessTurnedOff() {
		// On an empty table readHistories returns null, and both ways of reopening return false.
		assertNull(HistoryUtil.readHistories(visit));
		assertFalse(HistoryUtil.intoLastHistory(visit));
		assertFalse(HistoryUtil.checkAndIntoLastHistory(visit));
		DBInterface.insertWithoutEqualsMaxId(history("First", 5000, "k", "first"));
		// Last is inserted later, so it gets the larger id even though its saveTime is older. The
		// largest id is what gets reopened.
		DBInterface.insertWithoutEqualsMaxId(history("Last", 1000, "k", "last"));
		assertTrue(HistoryUtil.checkAndIntoLastHistory(visit));
		assertEquals("last", shadowOf(visit).getNextStartedActivity().getStringExtra("k"));
		// This preference only turns off the checked variant. intoLastHistory still reopens the
		// row.
		PreferenceManager.getDefaultSharedPreferences(visit).edit().putBoolean("auto_into_last_learn", false).commit();
		assertFalse(HistoryUtil.checkAndIntoLastHistory(visit));
		assertTrue(HistoryUtil.intoLastHistory(visit));
		assertEquals("last", shadowOf(visit).getNextStartedActivity().getStringExtra("k"));
		// Points every row at a class name that cannot be loaded. intoLastHistory then returns
		// false and launches nothing.
		Db.open().execSQL("update History set clazz=?", new Object[] { "com.example.Renamed" });
		assertFalse(HistoryUtil.intoLastHistory(visit));
		assertNull(shadowOf(visit).getNextStartedActivity());
	}

	@Test
	public void historyDatasKeepTypesAndEscapes() {
		History h = history("Typed", 0, "s", "a=b\nc[d]");
		// One value of each boxed primitive type plus null, and a string containing '=', a newline
		// and brackets. All of them must come back equal, with their types kept.
		Object[] values = { true, 'x', 1.5f, 2.5d, 3, (byte) 4, 5L, (short) 6, null };
		for (int i = 0; i < values.length; i++) h.datas.put("v" + i, values[i]);
		DBInterface.insertWithoutEqualsMaxId(h);
		History back = HistoryUtil.getLastHistory();
		assertEquals(h.datas, back.datas);
		assertEquals(Visit.class, back.clazz);
		// The row was built with saveTime 0 but reads back with a positive value.
		assertTrue(back.saveTime > 0);
		try {
			// A plain Object value is rejected with a RuntimeException at insert time.
			DBInterface.insertWithoutEqualsMaxId(history("Bad", 0, "o", new Object()));
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("not support type"));
		}
	}
}
