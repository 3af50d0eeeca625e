/*
 * Package names used as the PRO and TRAIL identifiers.
 */
package com.brarerex;

public class Version {
	public static final String PRO = "com.iscreenrecorder.pro";
	public static final String TRAIL = "com.iscreenrecorder";
}
