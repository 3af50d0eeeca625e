/*
 * Writes debug lines under a single tag; String.valueOf lets a null message log as "null".
 */
package com.dalranix.core.utils;

import android.util.Log;

public class LogUtils {
	public static void log(String msg) {
		Log.d("mjkf", String.valueOf(msg));
	}
}
