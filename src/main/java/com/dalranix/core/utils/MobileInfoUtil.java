/*
 * GetMobileInfo fills a MobileInfo from Build and from the running application's package data, and
 * toString turns it into the text placed in a report.
 */
package com.dalranix.core.utils;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.dalranix.core.app.ExApplication;

/**
 * Describes the phone and the app for error reports.
 */
public class MobileInfoUtil {

	public static MobileInfo GetMobileInfo() {
		MobileInfo info = new MobileInfo();
		info.model = Build.MODEL;
		info.brand = Build.BRAND;
		info.release = Build.VERSION.RELEASE;
		info.sdk = Build.VERSION.SDK_INT;
		ExApplication app = ExApplication.Get();
		info.packageName = app.getPackageName();
		// When the package lookup throws, the device fields are still returned, with versionName
		// null and versionCode 0, so toString prints "app:<package> null (0)".
		try {
			PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			info.versionName = pi.versionName;
			info.versionCode = pi.versionCode;
		} catch (Exception e) {
		}
		return info;
	}

	public static class MobileInfo {
		String model, brand, release, packageName, versionName;
		int sdk, versionCode;

		/** One item a line, lines joined by "\r\n". */
		@Override
		public String toString() {
			return "model:" + model + "\r\nbrand:" + brand + "\r\nandroid:" + release + "\r\nsdk:" + sdk
					+ "\r\napp:" + packageName + " " + versionName + " (" + versionCode + ")";
		}
	}
}
