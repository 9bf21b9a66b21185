/*
 * Stand-in for the update-check library. There is no update server here, so every check finds
 * no update.
 */
package com.lovesport.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateUtils {

	public static void setUpdate(boolean check, boolean silent, Context context) {
		Log.i("UmengUpdateUtils", "update check: no update found");
	}
}
