/*
 * Tests the recordings browser against a real store folder. setUp fills it with two mp4 files of
 * known sizes, a text file and a folder holding one mp4, then opens ScreenImageExplorer and keeps
 * its ListView. Rows are read by asking the adapter for a fresh view, options are reached through
 * the submenu built by onCreateOptionsMenu, and work that completes asynchronously is awaited with
 * waitFor. The tests cover order and size labels, tap and long-press actions, changing the store
 * path, multi-select deletion, folder navigation and closing on the home key.
 */
package com.brarerex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.android.internal.view.menu.*;
import com.dalranix.core.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class ScreenImageExplorerTest {
	/**
	 * Store folder from StoreDirUtil.getDefault, filled again for each test by setUp.
	 */
	File root;
	ScreenImageExplorer a;
	ListView list;

	@Before
	public void setUp() throws Exception {
		root = StoreDirUtil.getDefault(RuntimeEnvironment.getApplication());
		// 1500000 bytes is shown as 1.43MB, since 1500000 / 1048576 ≈ 1.4305, and 5242880 bytes is
		// exactly 5 × 1048576, shown as 5.0MB; notes.txt must not be listed.
		file("20240101_1.mp4", 1500000);
		file("20240102_2.mp4", 5242880);
		file("notes.txt", 10);
		// A folder whose name ends in .mp4 holding a one-byte file; it is listed first, with a
		// trailing slash.
		new File(root, "old.mp4").mkdirs();
		file("old.mp4/a.mp4", 1);
		a = Robolectric.buildActivity(ScreenImageExplorer.class).setup().get();
		list = (ListView) a.findViewById(RUtils.getRID("list"));
	}

	/**
	 * Creates or resizes the file to size bytes without writing data, which is all the size labels
	 * need.
	 */
	File file(String name, int size) throws Exception {
		File f = new File(root, name);
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) { r.setLength(size); }
		return f;
	}

	/**
	 * Builds row i afresh, with no view to reuse, and reads the TextView with the given id name.
	 */
	String row(int i, String id) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(RUtils.getRID(id))).getText().toString();
	}

	/**
	 * Each row as its text and text1 labels joined by a space and ended by a semicolon.
	 */
	String rows() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) s.append(row(i, "text")).append(' ').append(row(i, "text1")).append(';');
		return s.toString();
	}

	/**
	 * Fills a new MenuBuilder through the activity, then returns the entry in the first item's
	 * submenu whose title equals the activity's string for name, or null if none matches.
	 */
	MenuItem option(String name) {
		Menu menu = new MenuBuilder(a);
		a.onCreateOptionsMenu(menu);
		Menu sub = menu.getItem(0).getSubMenu();
		for (int i = 0; i < sub.size(); i++)
			if (a.getString(name).equals(sub.getItem(i).getTitle())) return sub.getItem(i);
		return null;
	}

	/**
	 * Polls up to 200 times at 10 ms, running the main looper each time so results posted by
	 * background work are applied, and fails if done is still false after about 2 seconds.
	 */
	void waitFor(java.util.function.BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void listsMp4NewestFirstWithSizesAndHasActionBar() {
		assertNotNull(a.getActionBar());
		assertEquals(root.getPath(), a.getTitle().toString());
		// The folder's size label depends on the file system, so it is normalized before
		// comparing; the mp4 files follow in reverse order of their names.
		assertEquals("old.mp4/ 0.0MB;20240102_2.mp4 5.0MB;20240101_1.mp4 1.43MB;", rows().replaceFirst("old.mp4/ [0-9.]+MB", "old.mp4/ 0.0MB"));
	}

	@Test
	public void tapOffersFileInChooser() {
		// Position 1 is 20240102_2.mp4 because the folder takes position 0.
		shadowOf(list).performItemClick(1);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(new File(root, "20240102_2.mp4")), view.getData());
	}

	/**
	 * Starts the contextual action mode for one row, then invokes the item in its menu whose title
	 * matches action.
	 */
	void longPress(int pos, String action) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
		Menu menu = a.mMode.getMenu();
		for (int i = 0; i < menu.size(); i++)
			if (action.equals(menu.getItem(i).getTitle())) ((MenuItemImpl) menu.getItem(i)).invoke();
	}

	@Test
	public void longPressOpensSharesAndDeletes() {
		longPress(2, "Open");
		Intent open = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(new File(root, "20240101_1.mp4")), open.getData());
		longPress(2, "Share");
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(root, "20240101_1.mp4")), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// Deleting row 1 removes 20240102_2.mp4 from disk and from the list, so row 1 becomes
		// 20240101_1.mp4.
		longPress(1, "Delete");
		assertFalse(new File(root, "20240102_2.mp4").exists());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("20240101_1.mp4 1.43MB", row(1, "text") + " " + row(1, "text1"));
	}

	/**
	 * Opens the path dialog, types p into its first child view and presses the negative button,
	 * which applies the path, as the stored preference in the next test confirms.
	 */
	void modifyPath(String p) {
		a.onOptionsItemSelected(option("modify_path"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((LinearLayout) shadowOf(d).getView()).getChildAt(0)).setText(p);
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void modifyPathRejectsUnwritableAndRemembersGoodOne() {
		// An unwritable path brings up the error message; an existing folder is saved under
		// image_store_dir, becomes the title and the new root, and only its one-byte a.mp4 is
		// listed, at 0.0MB.
		modifyPath("/proc/no_such_dir");
		assertEquals(a.getString("dir_not_exist_or_not_write"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		File sub = new File(root, "old.mp4");
		modifyPath(sub.getPath());
		assertEquals(sub.getPath(), SharedPreferencesUtils.getMinJieKaiFaPreferences(a).getString("image_store_dir", null));
		assertEquals(sub.getPath(), a.getTitle().toString());
		assertEquals("a.mp4 0.0MB;", rows());
	}

	@Test
	public void selectAllInvertAndDeleteSelectedKeepListsInStep() throws Exception {
		// Select all shows the bottom bar and a checked box on each row.
		a.onOptionsItemSelected(option("select_all"));
		View bottom = a.findViewById(RUtils.getRID("bottom_area"));
		assertEquals(View.VISIBLE, bottom.getVisibility());
		CheckBox box = (CheckBox) list.getAdapter().getView(0, null, list).findViewById(RUtils.getRID("check_box"));
		assertTrue(box.getVisibility() == View.VISIBLE && box.isChecked());
		// Row 1's box is unchecked and the same view is then rebound to row 0; after the left
		// button row 0 reads unchecked, and the right button deletes only 20240102_2.mp4, so the
		// selection follows rows and not reused views.
		View recycled = list.getAdapter().getView(1, null, list);
		((CheckBox) recycled.findViewById(RUtils.getRID("check_box"))).setChecked(false);
		list.getAdapter().getView(0, recycled, list);
		bottom.findViewById(RUtils.getRID("b_left_btn")).performClick();
		assertFalse(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(RUtils.getRID("check_box"))).isChecked());
		bottom.findViewById(RUtils.getRID("b_right_btn")).performClick();
		// Deletion completes asynchronously; afterwards the bottom bar is hidden and taps map to
		// the shortened list.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertFalse(new File(root, "20240102_2.mp4").exists());
		assertEquals(View.GONE, bottom.getVisibility());
		assertTrue(rows().endsWith("20240101_1.mp4 1.43MB;"));
		shadowOf(list).performItemClick(1);
		Intent view = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(new File(root, "20240101_1.mp4")), view.getData());
	}

	@Test
	public void deleteAllAfterConfirmRemovesRootMp4s() throws Exception {
		// After confirming, only the folder row remains: the root's mp4 files are deleted, while
		// notes.txt and the mp4 inside the folder are kept.
		a.onOptionsItemSelected(option("delete_all"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString("make_sure_delete_all"), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertFalse(new File(root, "20240101_1.mp4").exists());
		assertTrue(new File(root, "notes.txt").exists() && new File(root, "old.mp4/a.mp4").exists());
	}

	@Test
	public void folderHasRootAndParentEntriesAndBackReturns() throws Exception {
		// Opening the folder lists the root path and a ../ entry before its files; deleting
		// everything selected there removes a.mp4 but keeps those two entries.
		shadowOf(list).performItemClick(0);
		assertEquals(root.getPath() + ";../;a.mp4", row(0, "text") + ";" + row(1, "text") + ";" + row(2, "text"));
		a.onOptionsItemSelected(option("select_all"));
		a.findViewById(RUtils.getRID("b_right_btn")).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertFalse(new File(root, "old.mp4/a.mp4").exists());
		// Back in a subfolder returns to the root without finishing; back at the root finishes.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertFalse(a.isFinishing());
		assertEquals(root.getPath(), a.getTitle().toString());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void homeKeyCloses() {
		// Only a close-system-dialogs broadcast with reason homekey finishes the screen;
		// recentapps is ignored.
		a.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
		a.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}
}
