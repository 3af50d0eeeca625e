/*
 * Shows a preference screen built from the mjkf_setting XML resource, whose ID is resolved at
 * runtime through RUtils.
 */
package com.dalranix.core.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.dalranix.core.utils.RUtils;

/**
 * 用于显示系统参数设置界面
 * 
 *
 */
public class SettingActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		addPreferencesFromResource(RUtils.getRXmlID("mjkf_setting"));
	}

}
