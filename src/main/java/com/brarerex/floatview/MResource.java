package com.brarerex.floatview;

import android.content.Context;

/**
 * Resource lookup by type and name in the context's package.
 */
public class MResource {
	public static int getIdByName(Context context, String type, String name) {
		// getIdentifier returns 0 when no resource of that name and type exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
