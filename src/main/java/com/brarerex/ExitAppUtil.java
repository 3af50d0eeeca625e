package com.brarerex;

import android.app.Activity;

public class ExitAppUtil {
	/** Closes the screen and ends the app's process at once. */
	public static void exitAppImmediately(Activity activity) {
		activity.finish();
		// Killing the process skips the remaining lifecycle callbacks of any open screens.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
