/*
 * Each getter passes a resource type to getId, which asks the application's resources for that
 * name within the application's own package.
 */
package com.dalranix.core.utils;

import com.dalranix.core.app.ExApplication;

/**
 * Looks resources up by name in the application's package.
 */
public class RUtils {

	public static String getRString(String name) {
		return ExApplication.Get().getString(getId(name, "string"));
	}

	public static int getRID(String name) {
		return getId(name, "id");
	}

	public static int getRLayoutID(String name) {
		return getId(name, "layout");
	}

	public static int getRDrawableID(String name) {
		return getId(name, "drawable");
	}

	public static int getRRawID(String name) {
		return getId(name, "raw");
	}

	public static int getRXmlID(String name) {
		return getId(name, "xml");
	}

	/**
	 * getIdentifier returns 0 for an unknown name, so the id getters hand back 0 while getRString
	 * fails in getString with Resources.NotFoundException.
	 */
	private static int getId(String name, String type) {
		ExApplication app = ExApplication.Get();
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}
}
