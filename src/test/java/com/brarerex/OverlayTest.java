/*
 * Checks the two draggable overlay layouts and the WordArea they report. MoveAbleLinearLayoutEx is
 * driven by synthetic touch sequences and edge calls, and each step is checked as left, top, width
 * and height. MoveAbleLinearLayout is checked for how layout uses its stored edges and for a
 * WordArea that keeps its values through a Parcel round trip.
 */
package com.brarerex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.*;
import android.view.MotionEvent;
import com.dalranix.core.app.ExApplication;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
	/**
	 * A press, a 130 ms hold on both the looper clock and the real clock, then one move by dx, dy;
	 * no up event is sent, and every call begins with its own down.
	 */
	void drag(MoveAbleLinearLayoutEx v, int x, int y, int dx, int dy) throws InterruptedException {
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(130));
		Thread.sleep(130);
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
	}

	void assertBounds(MoveAbleLinearLayoutEx v, int... b) {
		assertArrayEquals(b, new int[] {v.getLeftEx(), v.getTopEx(), v.getWidthEx(), v.getHeightEx()});
	}

	@Test
	public void overlayEx() throws Exception {
		MoveAbleLinearLayoutEx v = new MoveAbleLinearLayoutEx(ExApplication.Get());
		v.init();
		// With no children the layout starts at 60,60 with zero size; a press at 65,65 moved by
		// -50 puts the top-left corner at 10,10 and grows the size to 50, so the far edges stay at
		// 60.
		assertBounds(v, 60, 60, 0, 0);
		drag(v, 65, 65, -50, -50);
		assertBounds(v, 10, 10, 50, 50);
		// A press near the far corner at 55,55 moves those edges instead, giving size 102 with the
		// corner still at 10,10; a press inside at 60,60 then shifts the whole box by 5,7.
		drag(v, 55, 55, 52, 52);
		assertBounds(v, 10, 10, 102, 102);
		drag(v, 60, 60, 5, 7);
		assertBounds(v, 15, 17, 102, 102);
		// The five edge calls together turn 15,17,102,102 into 9,11,111,105.
		v.right(false);
		v.bottom(true);
		v.left(true);
		v.top(true);
		v.topLeft(false);
		assertBounds(v, 9, 11, 111, 105);
		// A 200 move from the top-left corner shifts it to 209,211 and leaves a 20 by 20 box; the
		// WordArea sits 2 pixels in from that corner, lowered by the status bar height, and
		// measures 16 by 17.
		drag(v, 16, 18, 200, 200);
		assertBounds(v, 209, 211, 20, 20);
		WordArea w = v.getWordArea();
		assertArrayEquals(new int[] {211, 213 + v.getStatusBarHeight(), 16, 17}, new int[] {w.x, w.y, w.width, w.height});

		// With a 100 by 80 child the box takes the child's size; after the looper runs its posted
		// work, a 5,7 move puts it at 65,67, so it started at 60,60.
		MoveAbleLinearLayoutEx sized = new MoveAbleLinearLayoutEx(ExApplication.Get());
		sized.addView(new android.view.View(sized.getContext()), 100, 80);
		sized.init();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		drag(sized, 110, 100, 5, 7);
		assertBounds(sized, 65, 67, 100, 80);
	}

	@Test
	public void overlayAndWordArea() {
		// With those fields set, a layout to 0,0,300,300 still ends at 10,20 with size 100 by 50,
		// while the later layout to 40 by 40 does change the width.
		MoveAbleLinearLayout m = new MoveAbleLinearLayout(ExApplication.Get());
		m.mLeft = 10; m.mTop = 20; m.mRight = 110; m.mBottom = 70;
		m.layout(0, 0, 300, 300);
		assertArrayEquals(new int[] {10, 20, 100, 50}, new int[] {m.getLeft(), m.getTop(), m.getWidth(), m.getHeight()});
		// Taken before the second layout; after the round trip it still holds the first bounds
		// inset by 11 on each side: 10+11=21, 100-22=78, 20+11=31 plus the status bar height, and
		// 50-22=28.
		WordArea w = m.getWordArea();
		m.layout(0, 0, 40, 40);
		assertEquals(40, m.getWidth());
		Parcel p = Parcel.obtain();
		w.writeToParcel(p, 0);
		p.setDataPosition(0);
		WordArea r = WordArea.CREATOR.createFromParcel(p);
		assertArrayEquals(new int[] {21, 31 + m.getStatusBarHeight(), 78, 28}, new int[] {r.x, r.y, r.width, r.height});
	}
}
