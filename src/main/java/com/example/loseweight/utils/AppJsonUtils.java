/*
 * Loads a JSON list of recommended apps and turns it into AppDataItem objects. getJson reads the
 * named file from app-private storage and, if that fails, from the bundled assets, sending an
 * analytics event for each failed source. parseAppJson reads name, pic, pkg and url from each
 * array element.
 */
package com.example.loseweight.utils;

import android.content.Context;
import android.os.Parcel;

import com.example.loseweight.JavaBean.AppDataItem;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppJsonUtils {

	public static String getJson(String jsonname, Context context) {
		String text = null;
		// A null context yields null; otherwise the result is a string, empty when both sources
		// fail.
		if (context == null)
			return text;
		text = "";
		boolean isSuccess = true;
		try {
			FileInputStream ins = context.openFileInput(jsonname);

			text = SimpleHttpClient.convertStreamToString(ins);
		} catch (Exception e) {
			isSuccess = false;
			MobclickAgent.onEvent(context, "dirfailure");
		}

		if (!isSuccess) {
			text = "";
			StringBuilder sBuilder = new StringBuilder();
			try {
				// Asset lines are joined without newlines, which JSON parsing does not need.
				BufferedReader bf = new BufferedReader(new InputStreamReader(
						context.getAssets().open(jsonname)));
				String line = "";
				while ((line = bf.readLine()) != null) {
					sBuilder.append(line);
				}
				bf.close();
				text=sBuilder.toString();

			} catch (IOException e) {
				e.printStackTrace();
				MobclickAgent.onEvent(context, "assetfailure");
			}
		}


		return text;
	}

	public static ArrayList<AppDataItem> parseAppJson(String jsonText) {
		ArrayList<AppDataItem> list = new ArrayList<AppDataItem>();

		Parcel parcel = Parcel.obtain();

		try {
			// A malformed element or a missing key ends the loop, and the items built so far are
			// returned.
			JSONArray json = new JSONArray(jsonText);
			int len = json.length();
			for (int i = 0; i < len; i++) {
				JSONObject j = json.getJSONObject(i);
				String name = j.getString("name");
				String pic = j.getString("pic");
				String pkg = j.getString("pkg");
				String url = j.getString("url");
				// Each item is created from the same parcel and then filled by setters, with
				// status starting at 1.
				AppDataItem appitem = AppDataItem.CREATOR
						.createFromParcel(parcel);
				appitem.setAppName(name);
				appitem.setAppStatus(1);
				appitem.setPic(pic);
				appitem.setPkg(pkg);
				appitem.setUrl(url);

				list.add(appitem);
			}
			parcel.recycle();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

}
