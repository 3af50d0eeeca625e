/*
 * Keeps one AppConfig in memory, backed by the preferences entry "app_config". That entry holds a
 * 13-digit millisecond timestamp followed by the config's toString text. Get loads it once and
 * then returns the cached object. Loading refetches remotely when the network is up and either the
 * stored copy is more than ten minutes old or the app's version code is newer than the stored one.
 * Offline, the stored copy is used at any age. Save and removeAppConfig change only the stored
 * entry, not the cached object, so Get keeps returning the earlier instance in this process.
 */
package com.dalranix.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalranix.core.config.Config;
import com.dalranix.core.dto.AppConfig;
import com.dalranix.core.remote.NetResult;
import com.dalranix.core.remote.RemoteAccess;

public class AppConfigUtils {

	private static AppConfig ac = null;
	
	private final static Object mLock = new Object();

	/**
	 * A failed load returns null without caching it, so the next call tries again.
	 */
	public synchronized static AppConfig Get(Context context) {
		synchronized (mLock) {
			try {
				if (ac == null)
					ac = loadAppConfig(context);
				return ac;
			} catch (Exception e) {
				return null;
			}
		}
	}

	public static void removeAppConfig(Context context) {
		synchronized (mLock) {
			SharedPreferences sp = SharedPreferencesUtils
					.getMinJieKaiFaPreferences(context);
			sp.edit().remove("app_config").commit();
		}
	}

	private static AppConfig loadAppConfig(Context context) {
		synchronized (mLock) {
			SharedPreferences sp = SharedPreferencesUtils
					.getMinJieKaiFaPreferences(context);
			String appConfig = sp.getString(
					"app_config", null);
			Integer appConfigVersionCode = sp.getInt(
					"app_config_version_code", 0);
			Integer currentVersionCode = Config.VERSION_CODE;
			String oldConfig = null;
			if (NetworkUtils.isAvailable(context)) {
				if (appConfig != null) {
					// 时间很久了，那么需要重新加载；加载失败时仍用旧的
					long time = Long.valueOf(appConfig.substring(0, 13));
					if (time + DateUtil.TEN_MINUTE < System.currentTimeMillis()) {
						oldConfig = appConfig;
						appConfig = null;
					}
				}
				// A version upgrade forces a fetch even for a fresh copy. oldConfig stays null in
				// that case unless the copy was also stale.
				if (currentVersionCode > appConfigVersionCode) {
					appConfig = null;
				}
				if (appConfig == null) {
					String appkey = AppkeyUtils.Get(context);
					NetResult<AppConfig> result = RemoteAccess
							.loadAppConfig(appkey);
					if (result.isSuccess()) {
						AppConfig ac = result.getResult();
						// The current time is prefixed so the next load can measure the copy's
						// age.
						appConfig = System.currentTimeMillis() + ac.toString();
						sp.edit()
								.putString("app_config",
										appConfig).commit();
						sp.edit()
								.putInt("app_config_version_code",
										currentVersionCode).commit();
					} else {
						// Falls back only to a copy dropped for age; if it was dropped only for a
						// version change, the result is null.
						appConfig = oldConfig;
					}
				}
			} 
			if (appConfig == null) {
				return null;
			} else
				return AppConfig.toAppConfig(appConfig.substring(13));
		}
	}

	public synchronized static boolean Save(Context context, AppConfig config) {
		synchronized (mLock) {
			if (config != null) {
				SharedPreferences sp = SharedPreferencesUtils
						.getMinJieKaiFaPreferences(context);
				// Stamps the current time but leaves the stored version code unchanged.
				String appConfig = System.currentTimeMillis()
						+ config.toString();
				return sp
						.edit()
						.putString("app_config",
								appConfig).commit();
			}
			return false;
		}
	}
}
