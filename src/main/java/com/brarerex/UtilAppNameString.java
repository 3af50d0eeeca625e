/*
 * Returns the app name string resource, choosing the pro variant when the running package name
 * contains "pro".
 */
package com.brarerex;

import android.content.Context;

import com.dalranix.core.app.ExApplication;
import com.dalranix.core.utils.RUtils;

public class UtilAppNameString {
	public static String get() {
		Context ctx = ExApplication.Get();
		if (ctx.getPackageName().contains("pro"))
			return RUtils.getRString("fm_app_name_pro");
		else
			return RUtils.getRString("fm_app_name");
	}
}
