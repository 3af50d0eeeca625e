/*
 * After a 200 ms delay, checks the "hide_notify" preference and unchecks "yahangjieping" in a
 * settings activity; other contexts are ignored.
 */
package com.brarerex;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;

import java.lang.reflect.Method;

public class UtilDeviceNotRooted {
	public static void execute(final Context context) {
		if (context instanceof SettingActivity) {
			final SettingActivity activity = (SettingActivity) context;
			if (activity.isFinishing())
				return;
			// This Handler binds to the calling thread's looper, so that thread must have one,
			// such as the UI thread.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Preference hidePre = activity
							.findPreference("hide_notify");
					Preference yaoPre = activity
							.findPreference("yahangjieping");
					try {
						// The setChecked method found on hidePre's class is reused for yaoPre; any
						// failure, including a missing preference, is swallowed.
						Method method = hidePre.getClass().getMethod(
								"setChecked", boolean.class);
						method.invoke(hidePre, true);
						method.invoke(yaoPre, false);
					} catch (Exception e) {
					}
				}
			};
			handler.sendEmptyMessageDelayed(0, 200);
		}
	}
}
