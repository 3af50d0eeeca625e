package com.brarerex.screenshot;

import android.content.Intent;

/**
 * The broadcast ScreenRECService listens for; its "action" extra says what to do.
 */
public class RecordAction {
	public static final String ACTION = "com.brarerex.screenshot.RECORD_ACTION";

	public static Intent getActionIntent(String action) {
		Intent intent = new Intent(ACTION);
		// ScreenRECService switches on this extra; unknown values are ignored.
		intent.putExtra("action", action);
		return intent;
	}
}
