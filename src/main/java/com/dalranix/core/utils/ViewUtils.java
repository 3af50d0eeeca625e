/*
 * Small view helpers: dip text to pixels, full-screen windows, visibility changes that skip
 * no-ops, and toasts shown from any thread.
 */
package com.dalranix.core.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalranix.core.app.ExApplication;

public class ViewUtils {

	/**
	 * Converts a dip dimension such as "15dip" to pixels.
	 */
	public static float ConvertDimension(Resources resources, String dimension) {
		// Only "dip" is removed, so "15dip" parses as 15 and becomes 30 pixels at density 2, while
		// "15dp" fails with NumberFormatException.
		float dip = Float.parseFloat(dimension.trim().replace("dip", ""));
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.getDisplayMetrics());
	}

	public static void hideStatusPanel(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void setVisibility(View view, int visibility) {
		// A null view is ignored, and setVisibility runs only when the value actually changes.
		if (view != null && view.getVisibility() != visibility)
			view.setVisibility(visibility);
	}

	/**
	 * Shows a toast from any thread.
	 */
	public static void toastString(final String text) {
		// Posting to a Handler on the main looper runs the toast on the UI thread whatever thread
		// called, and the application context lets it show without an activity.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(ExApplication.Get(), text, Toast.LENGTH_LONG).show();
			}
		});
	}
}
