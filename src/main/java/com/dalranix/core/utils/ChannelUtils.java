/*
 * Exposes channel names, read once from ExApplication.configRb when the class initializes. Later
 * map changes are not seen, and a missing key leaves its constant null.
 */
package com.dalranix.core.utils;

import com.dalranix.core.app.ExApplication;

import java.util.HashMap;

public class ChannelUtils {
	private static HashMap<String, String> configRb = ExApplication.configRb;

	public static final String RECOMMEND_SOFT = configRb
			.get("channel_recommend_soft");
	public static final String ABOUT = configRb.get("channel_about");
	public static final String EXIT_APP = configRb.get("channel_exit_app");
	public static final String LOGOUT_APP = configRb.get("channel_logout_app");
}
