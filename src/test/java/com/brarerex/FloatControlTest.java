/*
 * Drives FloatViewService and FloatView with synthetic touch events under Robolectric, reading the
 * shadow window manager's view list and the layout params held by the application. One test checks
 * the drag threshold, saving the dragged position to the framework preferences and restoring it
 * after the application and service start again. The other checks the timing that separates no
 * click, a click and a long click.
 */
package com.brarerex;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brarerex.floatview.FloatViewService;
import com.dalranix.core.app.ExApplication;
import com.dalranix.core.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** Floating control: shown at the saved position, dragged, tapped, held. */
@RunWith(RobolectricTestRunner.class)
public class FloatControlTest {
	private final ExApplication app = ExApplication.Get();
	/**
	 * 15dip in pixels at the test display's density; a move of dip15 - 1 pixels must not start a
	 * drag.
	 */
	private final int dip15 = (int) (15 * app.getResources().getDisplayMetrics().density);
	/**
	 * Views currently added to the window manager, read through Robolectric's shadow.
	 */
	private List<View> shown() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}
	private int clicks, longClicks;

	private void touch(FloatView v, int action, float x, float y) {
		// Down and event times are both 0, so the tap test's timings come from real waits between
		// calls.
		v.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void dragMovesSavesAndComesBackAfterRestart() {
		ServiceController<FloatViewService> service = Robolectric.buildService(FloatViewService.class).create();
		assertEquals(1, shown().size());
		FloatView view = (FloatView) shown().get(0);
		assertTrue(view.getChildAt(0) instanceof ImageView);
		// The params held by ExApplication are the ones a drag moves, so they are read after each
		// touch.
		WindowManager.LayoutParams params = ExApplication.Get().getMyWmParams();

		touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		touch(view, MotionEvent.ACTION_MOVE, 10 + dip15 - 1, 10);
		assertEquals("inside 15dip is no drag", 0, params.x);
		touch(view, MotionEvent.ACTION_MOVE, 10 + dip15 + 100, 210);
		touch(view, MotionEvent.ACTION_UP, 10 + dip15 + 100, 210);
		// -1 as the default makes a position that was never saved fail the comparison.
		int x = params.x, y = params.y;
		assertTrue(x > 100);
		assertEquals(x, SharedPreferencesUtils.getMinJieKaiFaPreferences(app).getInt("float_view_x", -1));
		assertEquals(y, SharedPreferencesUtils.getMinJieKaiFaPreferences(app).getInt("float_view_y", -1));

		service.destroy();
		assertTrue(shown().isEmpty());
		// Rerunning onCreate before building a new service checks that the saved position survives
		// a fresh start of the application.
		app.onCreate();
		Robolectric.buildService(FloatViewService.class).create();
		WindowManager.LayoutParams again = (WindowManager.LayoutParams) shown().get(0).getLayoutParams();
		assertEquals(x, again.x);
		assertEquals(y, again.y);
	}

	@Test
	public void tapClicksHoldLongClicksQuickTouchDoesNothing() throws Exception {
		FloatView view = new FloatView(app);
		view.setOnClickListener(v -> clicks++);
		view.setOnLongClickListener(v -> { longClicks++; return true; });

		for (int i = 0; i < 4; i++) { // the first touches load classes and are slow
			touch(view, MotionEvent.ACTION_DOWN, 10, 10);
			touch(view, MotionEvent.ACTION_UP, 10, 10);
		}
		// The warm-up clicks are discarded so only the timed touches below are counted.
		clicks = 0;
		// Back-to-back down and up, once warm, take too little time to count as a click.
		touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		touch(view, MotionEvent.ACTION_UP, 10, 10);
		assertEquals("20 ms or less is no click", 0, clicks);

		// A 60 ms hold with a 2-pixel move is a click, neither a drag nor a long click.
		touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		Thread.sleep(60);
		touch(view, MotionEvent.ACTION_MOVE, 12, 12);
		touch(view, MotionEvent.ACTION_UP, 12, 12);
		assertEquals(1, clicks);
		assertEquals(0, longClicks);

		touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		// An 1100 ms hold gives one long click, and the release adds no click.
		Thread.sleep(1100);
		touch(view, MotionEvent.ACTION_MOVE, 12, 12);
		touch(view, MotionEvent.ACTION_UP, 12, 12);
		assertEquals(1, longClicks);
		assertEquals("a long click is no click", 1, clicks);
	}
}
