/*
 * Tests strings for emptiness, counting null as empty and optionally ignoring surrounding
 * whitespace.
 */
package com.dalranix.core.utils;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return isEmpty(s, false);
	}

	/**
	 * With trim, "  " counts as empty; without it, its length of 2 makes it non-empty.
	 */
	public static boolean isEmpty(String s, boolean trim) {
		if (s == null)
			return true;
		return (trim ? s.trim() : s).length() == 0;
	}
}
