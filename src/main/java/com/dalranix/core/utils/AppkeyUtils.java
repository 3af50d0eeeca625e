package com.dalranix.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppkeyUtils {
	/**
	 * The app key from the manifest's "appkey" meta-data, or null when it is missing.
	 */
	public static String Get(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the app declares no meta-data at all, so it is checked before
			// the lookup.
			return info.metaData == null ? null : info.metaData.getString("appkey");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
