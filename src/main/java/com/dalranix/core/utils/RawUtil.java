/*
 * Reads raw resources from the application's Resources, either fully decoded into a String or as
 * an open stream.
 */
package com.dalranix.core.utils;

import com.dalranix.core.app.ExApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RawUtil {
	public static String GetString(int rawId) {
		return GetString(rawId, "utf-8");
	}

	/**
	 * Copies the stream into memory 4 KB at a time and decodes the whole array at once, so
	 * multi-byte characters split across reads stay intact; returns null on any IOException,
	 * including an unknown charset name.
	 */
	public static String GetString(int rawId, String charset) {
		InputStream is = null;
		try {
			is = ExApplication.Get().getResources().openRawResource(rawId);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] bts = new byte[4096];
			int n;
			while((n = is.read(bts)) != -1) bos.write(bts, 0, n);
			return bos.toString(charset);
		} catch(IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(is != null) is.close();
			} catch(IOException e) {
			}
		}
		return null;
	}

	public static InputStream GetInputStream(int rawId) {
		// The caller owns the returned stream and must close it.
		return ExApplication.Get().getResources().openRawResource(rawId);
	}
}
