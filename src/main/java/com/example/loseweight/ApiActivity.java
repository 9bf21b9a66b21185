/*
 * Loads a JSON array of video entries, preferring a list.json saved in the app's private files
 * over the copy bundled in assets. It turns each entry into a DataItem in mItems, then starts the
 * training player on one entry and finishes. onCreate calls getJsonFromAsset, parseJson and play
 * in that order. play indexes mItems, so parseJson must have run first.
 */
package com.example.loseweight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.loseweight.utils.SimpleHttpClient;
import com.lovesport.fitCommon.PlayerConstant;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiActivity extends Activity implements PlayerConstant{
	public static final String PLAY_NUM = "com.loseweight.api";
	public int mPlaynum;
	private ArrayList<DataItem> mItems = new ArrayList<DataItem>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_api);
		// The entry index arrives as a string extra under PLAY_NUM.
		mPlaynum = Integer.parseInt(getIntent().getStringExtra(PLAY_NUM));
		String jsonStr = getJsonFromAsset();
		parseJson(jsonStr);
		play(mPlaynum);
	}
	
	public String getJsonFromAsset() {
		boolean hasLocalFile = true;
		FileInputStream fin = null;
		String apiJson = "";
		try {
			fin = openFileInput("list.json");
			apiJson = SimpleHttpClient.convertStreamToString(fin);
		} catch (Exception e) {
			// Any failure to open or read the private file sends control to the asset fallback.
			hasLocalFile = false;
		}

		// 本地没有list.json时读取assets中的文件
		if (!hasLocalFile) {
			// Resetting drops anything a failed local read may have left, so only the asset
			// content is returned.
			apiJson = "";
			StringBuilder build = new StringBuilder();// 用来存储文件的内容

			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets()
						.open("list.json")));
				// 如果文件结束，会返回null
				String line;// 一行一行的读出文件的内容
				// readLine drops line breaks, so lines are joined without them, which JSON parsing
				// tolerates.
				while ((line = reader.readLine()) != null) {
					build.append(line);// 放入builder中
				}
				reader.close();
				apiJson = build.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return apiJson;// 返回文件内容
	}
	public void parseJson(String jsonStr) {
		try {
			// Bad JSON or a missing required key throws and stops the loop, but entries already
			// added stay in mItems. Only aqyurl is optional; it stays null when absent.
			JSONArray array = new JSONArray(jsonStr);
			for (int i = 0; i < array.length(); i++) {
				JSONObject dataItem = array.getJSONObject(i);
				String name = dataItem.getString("name");
				String pic = dataItem.getString("pic");
				String url = dataItem.getString("url");
				String type = dataItem.getString("type");
				String mp4 = dataItem.getString("mp4");
				String aqyurl = null;
				if (dataItem.has("aqyurl")) {
					aqyurl = dataItem.getString("aqyurl");
				}
				
				// dataName is the entry's position as text; for example, the third entry gets "2".
				String dataName = "" + i;
				DataItem item = new DataItem();
				item.dataName = dataName;
				item.name = name;
				item.pic = pic;
				item.url = url;
				item.type = type;
				item.mp4 = mp4;
				item.aqyurl = aqyurl;
				
				mItems.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public static class DataItem {
		public String dataName;
		public String name;
		public String pic;
		public String url;
		public String type;
		public String mp4;
		public String aqyurl;
	}
	void play(int num){
		int n = num;
		// Clamps the index into the list: -5 becomes 0, and 10 with four items becomes 3.
		if (n < 0) {
            n = 0;
        } else if (n >= mItems.size()) {
            n = mItems.size() - 1;
        }

        String url = mItems.get(n).url;
        String type = mItems.get(n).type;
        String title = mItems.get(n).name;
        
        String refrence = "drama";
        MobclickAgent.onEvent(this, refrence, title);
        
		Intent intent = new Intent();
		intent.setClass(this, TrainingPlayerActivity2.class);
		intent.putExtra("com.wukongtv.player.stream_title", title);
		intent.putExtra("com.wukongtv.player.stream_api", url);

		startActivity(intent);
		// finish removes this screen, so leaving the player does not return here.
		finish();
	}
}
