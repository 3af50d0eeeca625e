package com.dalranix.core.utils;

import android.content.Context;

/**
 * Purchase check for the no-ad version, which a redeem code unlocks. This build has no redeem
 * service to ask (a stand-in, named in the README), so every check answers "not redeemed" and the
 * app stays the ad version.
 */
public class RedeemCodeHandler {
	public static boolean checkNoAdVersion(Context context) {
		// Always false, so callers always take the ad-version path.
		return false;
	}
}
