/*
 * Returns a directory under external storage, creating it if needed, or null when it cannot be
 * created.
 */
package com.brarerex;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StoreDirUtil {
	public static File getDefault(Context ctx) {
		File target = null;
		File defaultDir = new File(Environment.getExternalStorageDirectory()
				+ "/SupperLulu/");
		if (defaultDir != null)
			target = defaultDir;
		else {
			// backup dir
			target = new File("/sdcard/ScreenREC");
		}
		target.mkdirs();
		// Null tells callers that the directory is unusable.
		return target.exists() ? target : null;
	}
}
