/*
 * Stand-in for the remote-control SDK, whose service cannot be had here: it only logs the start.
 */
package com.wukongtv.sdk;

import android.content.Context;
import android.util.Log;

public class WukongSDK {

	public static void start(Context context, String name) {
		Log.i("WukongSDK", "remote-control service not available; start(" + name + ") ignored");
	}
}
