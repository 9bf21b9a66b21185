/*
 * Saves and loads a map of name to isnew strings as a JSON array in video.json inside the recmdapk
 * folder picked by OmniStorage. writeToLocal writes one object per map entry and parseJson builds
 * the map again from the same two keys, so the two must agree on that layout.
 */
package com.example.loseweight.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

	public static final String APK_FOLDER_NAME = "recmdapk";
	private Context context;


	public JsonUtils(Context c) {
		context = c;
	}

	public void writeToLocal(HashMap<String, String> map) {

		BufferedWriter fileWriter = null;
		try {
			// One JSONObject is reused; each pass overwrites both keys before it is written, so
			// each line holds only the current entry.
			JSONObject j = new JSONObject();
			File path = OmniStorage.getPublicStorageFile(APK_FOLDER_NAME, "video.json", context);

			fileWriter = new BufferedWriter(new FileWriter(path));
			fileWriter.write("[");
			fileWriter.newLine();
			// The separator is empty before the first object and a comma after it, giving "[",
			// then one object per line with a leading comma from the second on, then "]"; an empty
			// map writes only the brackets.
			String separator = "";
			for (Map.Entry<String, String> entry : map.entrySet()) {
				j.put("name", entry.getKey());
				j.put("isnew", entry.getValue());

				fileWriter.write(separator);
				fileWriter.write(j.toString());
				separator = ",";
				fileWriter.newLine();
			}
			fileWriter.write("]");
			fileWriter.flush();

		} catch (Exception e) {

		} finally {
			try {
				if (fileWriter != null)
					fileWriter.close();

			} catch (Exception e) {

			}

		}
	}

	/**
	 * Returns the map on success, or null if the file cannot be read or any entry lacks name or
	 * isnew; an empty array gives an empty map.
	 */
	public HashMap<String, String> parseJson() {
		StringBuilder sBuilder = new StringBuilder();
		HashMap<String, String> map = new HashMap<String, String>();
		BufferedReader bf = null;
		try {
			File path = OmniStorage.getPublicStorageFile(APK_FOLDER_NAME, "video.json", context);
			bf = new BufferedReader(new FileReader(path));
			String line = "";
			while ((line = bf.readLine()) != null) {
				sBuilder.append(line);
			}

			String jsonTxt = sBuilder.toString();

			JSONArray jsonArray = new JSONArray(jsonTxt);
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject j = jsonArray.getJSONObject(i);
				System.out.println(j.toString());
				String key = j.getString("name");
				String val = j.getString("isnew");
				map.put(key, val);
			}
			return map;

		} catch (Exception e) {
			e.getStackTrace();
			map = null;
		} finally {
			try {
				if (bf != null)
					bf.close();
			} catch (Exception e) {
			}
		}
		return map;
	}
}
