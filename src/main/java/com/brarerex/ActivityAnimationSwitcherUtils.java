package com.brarerex;

import android.app.Activity;

/**
 * The transition used between the app's screens.
 */
public class ActivityAnimationSwitcherUtils {

	/** Call right after startActivity. */
	public static void start(Activity activity) {
		// The override applies only to the transition just requested, so call it right after
		// startActivity.
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/** Finishes the activity with the transition. */
	public static void finish(Activity activity) {
		activity.finish();
		// Comes after finish, because the override applies only to the transition that finish just
		// started.
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
