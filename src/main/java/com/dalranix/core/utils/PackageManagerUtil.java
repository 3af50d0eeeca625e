/*
 * Returns the versionCode of the installed package with the given name by scanning every installed
 * package, or -1 for a null manager, an empty name or no match.
 */
package com.dalranix.core.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackageManagerUtil {
	public static int contains(PackageManager pm, String packagename) {
		if (pm == null || StringUtil.isEmpty(packagename)) return -1;
		List<PackageInfo> pkginfos = pm.getInstalledPackages(0);
		for (PackageInfo pi : pkginfos)
			if (pi.packageName.equals(packagename)) return pi.versionCode;
		return -1;
	}
}
