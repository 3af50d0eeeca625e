package com.brarerex;

import android.content.Context;

public class UtilCheckRootDevice {

	public static boolean checkRootDevice(Context ctx) {
		if (ctx instanceof SettingActivity) {
			return checkRootDevice((SettingActivity) ctx, true);
		}
		return false;
	}

	public static boolean checkRootDevice(SettingActivity ctx, boolean isShow) {
		// Success needs root, auth and a store directory together; otherwise the first failing
		// check picks which single alert is shown.
		if (ctx.isDeviceRooted && ctx.isAuthed && ctx.storeDir != null) {
			// if rooted and store dir ok
			return true;
		} else if (!ctx.isSupportDevice) {
			// alert device not supported
			if (isShow) {
				AlertUtilNotSupportDevice.alert(ctx);
			}
			return false;
		} else if (!ctx.isAuthed) {
			if (isShow) {
				AlertUtilNoAuthDialog.alert(ctx);
			}
			return false;
		} else if (ctx.storeDir == null) {
			// alert no store dir
			if (isShow) {
				AlertUtilNoSDcard.alert(ctx);
			}
			return false;
		} else {
			// alert device not rooted
			if (isShow) {
				AlertUtilDeviceNotRoot.alert(ctx);
			}
			return false;
		}
	}
}
