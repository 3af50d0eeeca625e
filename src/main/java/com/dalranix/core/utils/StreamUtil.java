/*
 * Each helper skips a null stream and ignores any exception from flush or close, so callers can
 * use them in finally blocks without more handling.
 */
package com.dalranix.core.utils;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Null-safe stream helpers that swallow I/O errors.
 */
public class StreamUtil {

	public static void CloseInputStream(InputStream is) {
		try {
			if (is != null)
				is.close();
		} catch (Exception e) {
		}
	}

	public static void FlushOutputStream(OutputStream os) {
		try {
			if (os != null)
				os.flush();
		} catch (Exception e) {
		}
	}

	public static void CloseOutputStream(OutputStream os) {
		try {
			if (os != null)
				os.close();
		} catch (Exception e) {
		}
	}
}
