/*
 * Stand-in for the analytics SDK's MobclickAgent (events and online parameters), which cannot be
 * had here. Events are logged; the online parameters come from online_config.properties beside
 * this file, which stands for the analytics server's settings.
 */
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";
	private static final String PREFS = "umeng_online_config";
	private static final String LAST_FETCH = "umeng_last_fetch";
	/** Like the real SDK, the parameters are fetched again only after this interval. */
	private static final long FETCH_INTERVAL = 60 * 60 * 1000;

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.i(TAG, "event " + eventId + " " + label);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "pause " + context.getClass().getSimpleName());
	}

	/** Fetches the online parameters into the store that getConfigParams reads. */
	public static void updateOnlineConfig(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (System.currentTimeMillis() - prefs.getLong(LAST_FETCH, 0) < FETCH_INTERVAL) {
			return;
		}
		Properties params = new Properties();
		try {
			InputStream in = MobclickAgent.class.getResourceAsStream("online_config.properties");
			params.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (Exception e) {
			Log.w(TAG, "online config fetch failed", e);
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : params.stringPropertyNames()) {
			editor.putString(key, params.getProperty(key));
		}
		editor.putLong(LAST_FETCH, System.currentTimeMillis()).apply();
	}

	/** Never null: a key that has no value gives "". */
	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}
}
