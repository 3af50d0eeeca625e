/*
 * Main screen with four buttons, whose ids are looked up by name at runtime. Each click starts the
 * recorder, the recordings list, the settings or the floating-control service. Every resume shows
 * the pending notice and runs the update check. A static helper runs one shell command as root.
 */
package com.brarerex.floatview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brarerex.MyActivity;
import com.brarerex.ScreenImageExplorer;
import com.brarerex.SettingActivity;
import com.dalranix.core.activity.ExActivity;
import com.dalranix.core.agent.PubUserToKnow;
import com.dalranix.core.agent.VersionChecker;

/**
 * Main screen: opens the recorder, the recordings, the settings and the floating control.
 */
public class MainActivity extends ExActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getIdentifier returns 0 when the name is missing, so a renamed layout or id fails here.
		setContentView(MResource.getIdByName(getApplication(), "layout", "fm_float_main"));
		findViewById(id("open_recorder")).setOnClickListener(this);
		findViewById(id("open_recordings")).setOnClickListener(this);
		findViewById(id("open_settings")).setOnClickListener(this);
		findViewById(id("start_float_view")).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, unlike ExActivity's once-only onResumeFirst.
		PubUserToKnow.execute(this);
		VersionChecker.checkAndUpdate(this, false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == id("open_recorder")) {
			startActivity(new Intent(this, MyActivity.class));
		} else if (v.getId() == id("open_recordings")) {
			startActivity(new Intent(this, ScreenImageExplorer.class));
		} else if (v.getId() == id("open_settings")) {
			startActivity(new Intent(this, SettingActivity.class));
		} else if (v.getId() == id("start_float_view")) {
			// Starting the service again while it runs does not call onCreate a second time, so no
			// second floating view is added.
			startService(new Intent(this, FloatViewService.class));
		}
	}

	private int id(String name) {
		return MResource.getIdByName(getApplication(), "id", name);
	}

	/**
	 * Runs a shell command as root (su -c) and waits for it to end.
	 */
	public static void runCommand(String command) {
		try {
			// waitFor blocks the calling thread until su exits. If su cannot start, the exception
			// is only printed.
			Runtime.getRuntime().exec(new String[] { "su", "-c", command }).waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
