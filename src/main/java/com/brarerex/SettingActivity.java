package com.brarerex;

import android.os.Bundle;
import android.preference.Preference;

import com.dalranix.core.agent.VersionChecker;

import java.io.File;

/**
 * The app's settings; the device facts UtilCheckRootDevice reads are taken when it is created.
 */
public class SettingActivity extends com.dalranix.core.activity.SettingActivity {
	public boolean isDeviceRooted;
	public boolean isAuthed;
	public String storeDir;
	public boolean isSupportDevice;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Any PATH folder holding an su file marks the device rooted; the flag only ever turns
		// true.
		for (String dir : System.getenv("PATH").split(":")) {
			isDeviceRooted |= new File(dir, "su").exists();
		}
		// Blocks until su answers.
		isAuthed = RootUtils.requestRoot();
		File dir = StoreDirUtil.getDefault(this);
		// storeDir stays null when there is no default folder.
		storeDir = dir == null ? null : dir.getAbsolutePath();
		isSupportDevice = MobileInfoChecker.check(this).canUse();

		findPreference("check_update").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				VersionChecker.checkAndUpdate(SettingActivity.this, true);
				return true;
			}
		});

		// A device that can't record gets its alert, and the settings that need root are reset.
		if (!UtilCheckRootDevice.checkRootDevice(this)) {
			UtilDeviceNotRooted.execute(this);
		}
	}
}
