/*
 * Sends a what code to a Handler, either bare or with an object in a message taken from the
 * handler's pool.
 */
package com.dalranix.core.utils;

import android.os.Handler;

public class HandlerUtil {

	public static void send(Handler handler, int what) {
		handler.sendEmptyMessage(what);
	}

	public static void send(Handler handler, int what, Object obj) {
		handler.sendMessage(handler.obtainMessage(what, obj));
	}
}
