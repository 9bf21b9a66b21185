/*
 * Shows a paged grid of training videos, four per page, in a ViewSwitcher whose two page views are
 * reused in turn. onCreate loads the list from a locally saved copy or the bundled asset, parses
 * it into mItems, computes the page count and shows page 0. It then downloads a fresh list in the
 * background and rebuilds the pages from it. After start has run once, a saved preference sends
 * later launches straight to MainActivity, unless the intent carries a training mark other than
 * "false".
 */
package com.example.loseweight;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.example.loseweight.utils.SimpleHttpClient;
import com.lovesport.fitCommon.PlayerConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingActivity extends Activity implements PlayerConstant {
	
	public static final int NUMBER_PER_SCREEN = 4;
	 
	public SharedPreferences mSharedPreferces;
	public SharedPreferences.Editor mEditor;
	
	/**
	 * Used as the preference key, not as a value; start stores "true" under it.
	 */
	public String PREFERENCES_TRAINING = "false";
	
	public static final String TRAINING_MARK = "com.example.loseweight.training_mark";
	
	private String mTrainingmark;
	 
	 //这个类是管理视图的切入切出
	public  ViewSwitcher mSwitcher;
	//这个类是管理那几个点
	public  AddPoint mPageIndicator;
	public  LinearLayout mPointLinearLayout;
	public ImageView mPromptPoint;
	public DisplayImageOptions mOptions;
	/**
	 * Zero-based index of the page on screen; with NUMBER_PER_SCREEN it maps tile positions to
	 * mItems indices.
	 */
	private int mScreenNo = 0;
	private int mScreenCount = 0;
	private ArrayList<DataItem> mItems = new ArrayList<DataItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.training_activity);
		mSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
		// Two views are enough, because the hidden one is refilled before each slide.
		TrainingSwitcherItem item1 = new TrainingSwitcherItem(this);
		TrainingSwitcherItem item2 = new TrainingSwitcherItem(this);
		mSwitcher.addView(item1.mScreenView);
		mSwitcher.addView(item2.mScreenView);
		mPointLinearLayout = (LinearLayout) findViewById(R.id.point);

		String jsonStr = getJsonFromAsset();

		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.showtext)// 根据图片地址加载为空或坏掉时显示图片
				.showImageOnFail(R.drawable.showtext)// 根据图片加载失败显示的图片
				.cacheInMemory(false)// 比存在sd卡中加载快，图片占用内存多
				.cacheOnDisc(false)
				.bitmapConfig(Bitmap.Config.ARGB_8888)// 更加清晰的显示图片，占用更多的内存
				.build();
		parseJson(jsonStr);
		setPoint();
		initViewSwitcher();
		mJsonTask = new JsonTask();
		// The download starts before mSharedPreferces is set; onPostExecute does not use it.
		mJsonTask.execute(getString(R.string.trainingurl));
		mSharedPreferces = this.getSharedPreferences("TrainingSharedPreferences", MODE_PRIVATE);
		mTrainingmark = this.getIntent().getStringExtra(TRAINING_MARK);
		// A missing extra counts as "false", so a plain launch skips this screen once the
		// preference exists.
		if(mTrainingmark == null) mTrainingmark = "false";
		String training = mSharedPreferces.getString(PREFERENCES_TRAINING, null);
		if(training!=null && mTrainingmark.equals("false") ){
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			finish();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onBackPressed(){
		// Back behaves like the start button: it records the preference and moves on to
		// MainActivity.
		start(null);
	}

	/**
	 * Always resets to page 0, and is called again after a refresh.
	 */
	public void initViewSwitcher() {
		mScreenNo = 0;
		mPageIndicator.setCurrentPage(0);
		TrainingSwitcherItem switcherItem = (TrainingSwitcherItem) mSwitcher
				.getCurrentView().getTag();
		switcherItem.setNext(0, mItems);
		switcherItem.l1.requestFocus();
	}

	/**
	 * With two children, getNextView is the hidden view, and it is filled with the new page before
	 * showNext slides it in. The bound is mScreenCount-1, so with 0 pages nothing moves.
	 */
	public void nextPage() {
		if (mScreenNo < mScreenCount - 1) {
			mSwitcher.setInAnimation(this, R.anim.slide_in_right);
			mSwitcher.setOutAnimation(this, R.anim.slide_out_left);
			mScreenNo++;
			TrainingSwitcherItem switcherItem = (TrainingSwitcherItem) mSwitcher
					.getNextView().getTag();
			mPageIndicator.setCurrentPage(mScreenNo);
			switcherItem.setNext(mScreenNo, mItems);
			mSwitcher.showNext();
		}
		
	}
	
	/**
	 * getNextView serves the backward turn too, because with two children the hidden view is both
	 * next and previous. Focus lands on the fourth tile, the one nearest the page just left.
	 */
	public void prevPage() {
		if (mScreenNo > 0) {
			mSwitcher.setInAnimation(this, R.anim.slide_in_left);
			mSwitcher.setOutAnimation(this, R.anim.slide_out_right);
			mScreenNo--;
			TrainingSwitcherItem switcherItem = (TrainingSwitcherItem) mSwitcher
					.getNextView().getTag();
			mPageIndicator.setCurrentPage(mScreenNo);
			switcherItem.setprev(mScreenNo, mItems);
			mSwitcher.showPrevious();
			switcherItem.l4.requestFocus();
		}
	}
	
	/**
	 * The item index is page*4+tile; for example, page 1, tile 2 gives index 6. Only the title,
	 * api and tx address reach the player as extras, and the index must exist in mItems or get
	 * throws.
	 */
	void play(int item) {
		int itemline = mScreenNo;
		String name = mItems.get(itemline * NUMBER_PER_SCREEN + item).name;
		String url = mItems.get(itemline * NUMBER_PER_SCREEN + item).url;
		String mp4 = mItems.get(itemline * NUMBER_PER_SCREEN + item).mp4;
		String type = mItems.get(itemline * NUMBER_PER_SCREEN + item).type;
		String api = mItems.get(itemline * NUMBER_PER_SCREEN + item).api;
		String txUrl = mItems.get(itemline * NUMBER_PER_SCREEN + item).txurl;
		// Analytics event recording which video was chosen.
		MobclickAgent.onEvent(this, "drama",name);
		Intent i = new Intent();
		i.setClass(this, TrainingPlayerActivity2.class);
		i.putExtra("com.wukongtv.player.stream_title", name);
        i.putExtra("com.wukongtv.player.stream_api", api);
        i.putExtra("com.wukongtv.player.tx_url", txUrl);
        startActivity(i);
	}

	/**
	 * Ceiling division: 10 items give 10/4+1 = 3 pages, 8 items give 2, and an empty list gives 0.
	 * A new indicator is built on every call, including after the refresh.
	 */
	public void setPoint() {
		if (mItems.size() % NUMBER_PER_SCREEN == 0) {
			mScreenCount = mItems.size() / NUMBER_PER_SCREEN;
		} else {
			mScreenCount = mItems.size() / NUMBER_PER_SCREEN + 1;
		}
		mPageIndicator = new AddPoint(this, mPointLinearLayout, mScreenCount);
	}

	public static class DataItem {
		public String dataName;
		public String name;
		public String pic;
		public String url;
		public String type;
		public String mp4;
		public String api;
		public String aqyurl;
		public String txurl;
	}

	private JsonTask mJsonTask;
	
	/**
	 * Prefers the copy saved in app storage by the download. Any failure opening or reading it
	 * falls back to the bundled asset. If that fails too, the result is an empty string, which
	 * parseJson rejects, leaving no items.
	 */
	public String getJsonFromAsset() {
		String json = "";
		boolean canread = true;
		try {
			FileInputStream ins =  openFileInput("traininglist.json"); 
        	json = SimpleHttpClient.convertStreamToString(ins);
        }catch (Exception e) {
        	canread = false;
		}
        if(!canread){
        	json="";
        	StringBuilder stringBuilder = new StringBuilder();
    		try {
    			BufferedReader bf = new BufferedReader(new InputStreamReader(
    				this.getAssets().open("traininglist.json")));
    			String line;
    			while ((line = bf.readLine()) != null) {
    				stringBuilder.append(line);
    			}
    			bf.close();
    			json = stringBuilder.toString();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
        }
		return json;
	}

	/**
	 * Appends to mItems without clearing, so a reload must clear first. Each object needs name,
	 * pic, url, type, mp4 and api; a missing one throws and ends the loop, keeping the items
	 * already added. aqyurl and txurl stay null when absent, and dataName is the array index as
	 * text.
	 */
	public void parseJson(String jsonStr) {
		try {
			JSONArray json = new JSONArray(jsonStr);
			for (int i = 0; i < json.length(); i++) {
				JSONObject j = json.getJSONObject(i);
				String name = j.getString("name");
				String pic = j.getString("pic");
				String url = j.getString("url");
				String type = j.getString("type");
				String mp4 = j.getString("mp4");
				String api = j.getString("api");
				String aqyurl = null;
				if(j.has("aqyurl")){
					aqyurl = j.getString("aqyurl");
				}
				String txurl = null;
				if(j.has("txurl")){
					txurl = j.getString("txurl");
				}
				String label = "" + i;

				DataItem item = new DataItem();
				item.dataName = label;
				item.name = name;
				item.pic = pic;
				item.url = url;
				item.type = type;
				item.mp4 = mp4;
				item.aqyurl = aqyurl;
				item.api = api;
				item.txurl = txurl;
				mItems.add(item);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	public void start(View v) {
		MobclickAgent.onEvent(this, "main");
		mEditor = mSharedPreferces.edit();
		mEditor.putString(PREFERENCES_TRAINING, "true");
		mEditor.apply();
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * doInBackground saves the list to the file that getJsonFromAsset reads first, and its return
	 * value is ignored. onPostExecute runs on the UI thread: it rereads that file, clears the old
	 * items so none are doubled, and resets to page 0.
	 */
	class JsonTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPostExecute(String result) {
			String jsonStr = getJsonFromAsset();
			mItems.clear();
			parseJson(jsonStr);
			setPoint();
			initViewSwitcher();
		}

		@Override
		protected String doInBackground(String... params) {
			String jsonUrl = params[0];
			SimpleHttpClient.download(jsonUrl, "traininglist.json", TrainingActivity.this);
			return null;
		}
	}
	
	/**
	 * Connection timeout in milliseconds: 8 seconds.
	 */
	static final int URL_CONNECTION_TIMEOUT = 8 * 1000;
	
	/**
	 * Read timeout in milliseconds: 30 seconds.
	 */
	static final int URL_CONNECTION_READ_TIMEOUT = 30 * 1000;
	
}
