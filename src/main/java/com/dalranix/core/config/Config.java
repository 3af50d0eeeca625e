package com.dalranix.core.config;

/**
 * Build-time switches shared by the framework and the recorder.
 */
public class Config {
	/** Equals the manifest's versionCode; also the database version and the update-check baseline. */
	public static final int VERSION_CODE = 1;
	/** False in released builds, so crash reports are sent. */
	public static final boolean DEV = false;
	/** When true, UtilService starts ScreenRECService. */
	public static final boolean UseSRCCore = true;
}
