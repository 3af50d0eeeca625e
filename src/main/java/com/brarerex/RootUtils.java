package com.brarerex;

import com.dalranix.core.utils.StreamUtil;

import java.io.OutputStream;

public class RootUtils {
	/**
	 * Asks for root by opening a su shell; true when su grants it and the shell exits cleanly.
	 */
	public static boolean requestRoot() {
		OutputStream os = null;
		try {
			Process process = Runtime.getRuntime().exec("su");
			os = process.getOutputStream();
			// The shell exits at once, so waitFor returns su's own result; a missing su binary
			// throws and yields false.
			os.write("exit\n".getBytes());
			os.flush();
			return process.waitFor() == 0;
		} catch (Exception e) {
			return false;
		} finally {
			StreamUtil.CloseOutputStream(os);
		}
	}
}
