package com.brarerex.bakrec;

import android.content.Context;

import com.dalranix.core.utils.RUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class ScreenCoreHandler {
	static final String TAG = "ScreenCoreHandler";
	static final String CORE = "ffmpeg_v2sh";
	static final Object installLock = new Object();

	/**
	 * Installs native executable
	 * 
	 * @param context
	 *            Context reference
	 * @return full path to installed native executable
	 */
	public static String install(Context context) {

		// The lock keeps two concurrent callers from extracting into the same file at once.
		synchronized (installLock) {
			final File mFile = new File(context.getFilesDir(), "ffmpeg_a");
			// An existing file is reused as is. It is complete, because it gets its name only
			// after the extraction below has finished.
			if (mFile.exists())
				return mFile.getAbsolutePath();

			try {
				String resName = "ffmpeg_a";
				int Id = RUtils.getRRawID(resName);
				final File tmpFile = new File(context.getFilesDir(), "ffmpeg_a.tmp");
				extractResource(context, Id, tmpFile);
				// Executable for all users (ownerOnly false); failing to set it, or to rename the
				// file, throws rather than returning an unusable path.
				if (tmpFile.setExecutable(true, false) && tmpFile.renameTo(mFile))
					return mFile.getAbsolutePath();

				throw new RuntimeException("Can't set executable property on "
						+ mFile.getAbsolutePath());
			} catch (IOException e) {
				throw new RuntimeException(
						"Can't install native executable", e);
			}
		}
	}

	private static void extractResource(Context context, int resId, File file)
			throws IOException {
		InputStream exeInputStream = context.getResources().openRawResource(
				resId);
		FileOutputStream exeOutputStream = null;
		try {
			exeOutputStream = new FileOutputStream(file);

			byte[] buf = new byte[1024];
			int readed;

			while ((readed = exeInputStream.read(buf)) > 0) {
				exeOutputStream.write(buf, 0, readed);
			}
		} finally {
			exeInputStream.close();
			if (exeOutputStream != null)
				exeOutputStream.close();
		}

		// The byte swap runs after both streams close, so it works on the complete written file.
		swapBytes(file);
	}

	/**
	 * Swaps adjacent byte pairs in the first 6 bytes of every 1024-byte block.
	 */
	public static void swapBytes(File file) {

		RandomAccessFile _file = null;
		try {
			_file = new RandomAccessFile(file, "rwd");

			long filelength = _file.length();
			int pk_length = 1024;
			long start = 0;
			// Only blocks followed by more data are touched: a 2048-byte file changes the block at
			// 0 but not at 1024, and a file of 1024 bytes or less is left unchanged.
			while (filelength > start + pk_length) {
				_file.seek(start);
				byte[] data_srr = new byte[6];
				byte[] data_dis = new byte[6];
				_file.read(data_srr);
				for (int i = 0; i < data_srr.length; i++) {
					if (i % 2 == 0) {

						// Even indices take the next byte and odd the previous, so bytes 0-5
						// become 1,0,3,2,5,4.
						data_dis[i] = data_srr[i + 1];
					} else {

						data_dis[i] = data_srr[i - 1];
					}
				}

				_file.seek(start);
				_file.write(data_dis);
				start += pk_length;// set begin pos
			}
			_file.close();
		} catch (IOException e) {
			// IO failures become unchecked, so install sees them as RuntimeException, not
			// IOException.
			try {
				if (_file != null)
					_file.close();
			} catch (IOException e1) {
			}
			throw new RuntimeException(e);
		}
	}

}
