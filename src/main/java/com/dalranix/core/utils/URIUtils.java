/*
 * Wraps Uri.parse, which builds the Uri without checking that the string is well formed.
 */
package com.dalranix.core.utils;

import android.net.Uri;

public class URIUtils {
	public static Uri create(String uri) {
		return Uri.parse(uri);
	}
}
