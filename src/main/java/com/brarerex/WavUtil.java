package com.brarerex;

import java.io.IOException;
import java.io.RandomAccessFile;

class WavUtil {

	/**
	 * 
	 * @param filePath
	 *            : wav file full path
	 * @return duration of the wav file in seconds, or 0 if it can't be read
	 */

	public static float readWavTime(final String filePath) {
		RandomAccessFile rf = null;
		try {
			// Fixed offsets from the canonical 44-byte WAV header: byte rate at 28, data size at
			// 40.
			rf = new RandomAccessFile(filePath, "r");
			int rawSize = byteConvertInt(read(rf, 40, 44));
			int byteRate = byteConvertInt(read(rf, 28, 32));
			rf.close();
			// Example: 176400 data bytes at 44100 bytes per second gives 4.0 seconds.
			return (float) rawSize / byteRate;
		} catch (IOException e) {
			try {
				if (rf != null)
					rf.close();
			} catch (IOException e1) {
			}
		}
		return 0.0f;
	}

	private static byte[] read(RandomAccessFile rf, int start, int end)
			throws IOException {
		byte[] b = new byte[end - start];
		rf.seek(start);
		rf.readFully(b);
		return b;
	}

	/**
	 * Little-endian: b[0] is the lowest byte, so {0x10, 0x27, 0, 0} gives 10000.
	 */
	private static int byteConvertInt(byte[] b) {
		int a = b[3] & 0xff;
		a <<= 8;
		int value = (b[2] & 0xff);
		a |= value;
		a <<= 8;
		value = b[1] & 0xff;
		a |= value;
		a <<= 8;
		value = b[0] & 0xff;
		a |= value;
		return a;
	}

}
