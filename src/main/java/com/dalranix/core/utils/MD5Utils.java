/*
 * Returns the lowercase 32-character hex MD5 of the string's default-charset bytes, or null for
 * null input.
 */
package com.dalranix.core.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

	public static String MD5(String src) {
		try {
			if (src == null) {
				return null;
			}

			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(src.getBytes());
			byte[] digest = md.digest();
			StringBuffer buf = new StringBuffer();
			for (byte b : digest) {
				// Byte -1 becomes 255, printed "ff"; byte 10 prints "a" and gets the leading "0"
				// below.
				int src1 = b;
				if (src1 < 0) {
					src1 += 256;
				}

				if (src1 < 16) {
					buf.append("0");
				}

				buf.append(Integer.toHexString(src1));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

}
