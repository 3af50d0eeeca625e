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
	 * Converts a dimension such as "15dip" to pixels.
	 */
	public static float ConvertDimension(Resources resources, String dimension) {
		String value = dimension.trim().toLowerCase();
		int unit = TypedValue.COMPLEX_UNIT_DIP;
		String number = value;
		if (value.endsWith("dip")) {
			number = value.substring(0, value.length() - 3);
		} else if (value.endsWith("dp")) {
			number = value.substring(0, value.length() - 2);
		} else if (value.endsWith("sp")) {
			unit = TypedValue.COMPLEX_UNIT_SP;
			number = value.substring(0, value.length() - 2);
		} else if (value.endsWith("px")) {
			unit = TypedValue.COMPLEX_UNIT_PX;
			number = value.substring(0, value.length() - 2);
		}
		return TypedValue.applyDimension(unit, Float.parseFloat(number), resources.getDisplayMetrics());
	}

	public static void hideStatusPanel(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void setVisibility(View view, int visibility) {
		if (view != null && view.getVisibility() != visibility)
			view.setVisibility(visibility);
	}

	/**
	 * Shows a toast from any thread.
	 */
	public static void toastString(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(ExApplication.Get(), text, Toast.LENGTH_LONG).show();
			}
		});
	}
}
