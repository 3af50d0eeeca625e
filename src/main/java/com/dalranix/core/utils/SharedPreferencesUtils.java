package com.dalranix.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
	/** The framework's own preferences file, kept apart from the default preferences. */
	public static SharedPreferences getMinJieKaiFaPreferences(Context context) {
		// The name is the storage key. Changing it leaves saved values, such as float_view_x and
		// float_view_y, behind in the old file.
		return context.getSharedPreferences("minjiekaifa", Context.MODE_PRIVATE);
	}
}
