/*
 * Reads and writes the system "show_touches" setting, where a value of 1 means on.
 */
package com.brarerex;

import android.content.Context;

public class SettingShowTouchesController {
	private static final String SHOW_TOUCHES_SETTING = "show_touches";

	public static boolean getShowTouches(Context c) {
		if (android.provider.Settings.System.getInt(c.getContentResolver(),
				SHOW_TOUCHES_SETTING, 0) == 1)
			return true;
		else
			return false;
	}

	public static void setShowTouches(final Context c, final boolean enabled) {
		// Writes only when the value differs; a failed write is printed and otherwise ignored.
		if (getShowTouches(c) != enabled) {
			try {
				android.provider.Settings.System.putInt(c.getContentResolver(),
						SHOW_TOUCHES_SETTING, enabled == true ? 1 : 0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
