package com.dalranix.core.activity;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Started to leave the app: finishes every open framework activity and itself, then ends the
 * process.
 */
public class ExitActivity extends Activity {

	public static List<Activity> activitys = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A copy is iterated because ExActivity.onDestroy removes entries from the list.
		for (Activity activity : new ArrayList<Activity>(activitys)) {
			activity.finish();
		}
		activitys.clear();
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
