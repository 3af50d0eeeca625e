/*
 * Gathers CPU and memory details from /proc, the display size and whether a screencap binary
 * exists into one MobileInfo. The object is built on the first check call and cached in a static
 * field for every later call. If a /proc read fails, the partly filled object is returned and
 * cached as it is.
 */
package com.brarerex;

import android.content.Context;
import android.util.DisplayMetrics;

import com.dalranix.core.utils.apache.io.FileUtils;

import java.io.File;
import java.io.IOException;

class MobileInfoChecker {
	private static MobileInfo info;
	
	public static MobileInfo check(Context context) {
		if (info == null)
			info = getMobileInfo(context);
		return info;
	}
	
	private static MobileInfo getMobileInfo(Context context) {
		MobileInfo info = new MobileInfo();
		
		try {
			String s = FileUtils.readFileToString(new File("/proc/cpuinfo"));
			String[] arr = s.split("\n");
			int cpuCount = 0;
			for (String line : arr) {
				int pos = line.indexOf(":");
			    // Counts each line starting with "processor" (any case) that has a colon after its
			    // first character. A value of three or more characters replaces info.processor, so
			    // the last such line wins.
			    if( line.trim().toLowerCase().startsWith("processor") && pos > 0) {
			    	String v = line.substring(pos + 1).trim();
			    	if (v.length() >= 3)
			    		info.processor = v;
			        cpuCount += 1;
			    }
			}
			if (cpuCount > 1) {
				cpuCount -= 1;
			}
			info.processorCount = cpuCount;

			s = FileUtils.readFileToString(new File("/proc/meminfo"));
			arr = s.split("\n");
			for (String line : arr) {
				int pos = line.indexOf(":");
			    if( line.trim().toLowerCase().startsWith("memtotal") && pos > 0) {
			    	String v = line.substring(pos + 1).toLowerCase().replace("kb", "").trim();
			    	// Takes the number after the colon with "kb" removed, so "MemTotal: 2048000
			    	// kB" gives 2048000. A non-numeric value throws NumberFormatException, which
			    	// the IOException catch does not handle.
			    	info.memTotal = Integer.valueOf(v);
			    	cpuCount += 1;
			    }
			}
			
			// Skipped when either /proc read fails, which leaves width, height and hasScreencap at
			// their defaults.
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			info.width = dm.widthPixels;
			info.height = dm.heightPixels;
			
			info.hasScreencap = new File("/system/bin/screencap").exists();
			return info;
			
		} catch (IOException ignored) {
		}
		
		return info;
	}
	
	public static class MobileInfo {
		int processorCount;
		String processor;
		Integer memTotal;
		Integer khz = 0;
		boolean hasScreencap = false;
		int width, height;
		Boolean canUse = null;
		
		/**
		 * Returns true whatever the canUse field holds.
		 */
		public boolean canUse() {
			return true;
		}

		@Override
		public String toString() {
			return "MobileInfo{" +
					"processorCount=" + processorCount +
					", processor='" + processor + '\'' +
					", memTotal=" + memTotal +
					", khz=" + khz +
					", hasScreencap=" + hasScreencap +
					", width=" + width +
					", height=" + height +
					", canUse=" + canUse +
					'}';
		}
	}
}
