package com.dalranix.core.utils.apache.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/**
	 * Reads until the end of the stream rather than trusting the file's length, so files under
	 * /proc, which report 0 bytes, are read whole.
	 */
	public static String readFileToString(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// Always decodes as UTF-8, whatever the platform default.
			return out.toString("UTF-8");
		} finally {
			is.close();
		}
	}

	/** The file's length in bytes; 0 when it does not exist. */
	public static int getFileSize(File file) {
		// Cast to int, so only lengths up to 2,147,483,647 bytes are exact.
		return (int) file.length();
	}

	/** Creates the parent folders of the given file. */
	public static void MakeFiledirs(File file) {
		// getParentFile is null for a bare name such as "a.txt", which needs no folder.
		File parent = file.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
	}
}
