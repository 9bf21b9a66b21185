/*
 * Returns the string under the top-level data key of a JSON object and logs it at verbose level,
 * or null when the key is absent or the text is not a JSON object.
 */
package com.example.loseweight.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IQiYiJsonUtils {


	public static String parseJson(String jsonText) {
		String data = null;
		try {
			JSONObject json = new JSONObject(jsonText);
			if (json.has("data")) {
				Log.v("iqiyi_data", json.getString("data"));
				data = json.getString("data");
			}
		} catch (JSONException e) {

		}
		return data;
	}
}
