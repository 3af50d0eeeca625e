/*
 * Starts the recording service only when Config.UseSRCCore is set; stopping is unconditional and
 * ignores any exception.
 */
package com.brarerex;

import android.content.Context;
import android.content.Intent;

import com.dalranix.core.config.Config;

public class UtilService {
	public static void startService(Context ctx){
		if(Config.UseSRCCore)
		ctx.startService(new Intent(ctx,ScreenRECService.class));
	}
	public static void stopService(Context ctx){
		try {
			ctx.stopService(new Intent(ctx,ScreenRECService.class));
		} catch (Exception e) {
		}
	}
}
