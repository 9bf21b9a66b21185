/*
 * Runs the app's main screen: pages of video items shown four at a time, a watch-progress canvas,
 * and an entry to recommended apps whose visibility depends on an online config switch and the
 * channel name. onCreate first builds everything from cached JSON files (list.json plus four
 * recommend lists). It then starts JsonTask to download a fresh list.json and AppListSyncRunnable
 * to download the recommend lists; only the video list is reparsed in this run. Paging keeps
 * mItems, mScreenNo and mCurrentScreenNo in step, and setPoint must run before initViewSwitcher
 * because the latter uses the indicator it creates. The "PlaySharedPreferences" keys isClicked,
 * isNewApp, feedbackCount and fristLoginInTime tie the daily hint animation, the badges and the
 * back-key flow together.
 */
package com.example.loseweight;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.example.loseweight.JavaBean.AppDataItem;
import com.example.loseweight.JavaBean.DataItem;
import com.example.loseweight.utils.AppJsonUtils;
import com.example.loseweight.utils.DownloadVideoUtils;
import com.example.loseweight.utils.JsonUtils;
import com.example.loseweight.utils.OmniStorage;
import com.example.loseweight.utils.QudaoUtils;
import com.example.loseweight.utils.RecommendAppUtils;
import com.example.loseweight.utils.SimpleHttpClient;
import com.example.loseweight.utils.VideoJsonUtils;
import com.lovesport.fitCommon.PlayerConstant;
import com.lovesport.update.UmengUpdateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.wukongtv.sdk.WukongSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends FragmentActivity implements Constant,
		PlayerConstant {

	static final String TAG = "MAINACTIVITY";
	/**
	 * Zero-based index of the page on screen; nextPage and prevPage keep it within 0 to
	 * mScreenCount - 1, and play uses it to locate the chosen item.
	 */
	private int mScreenNo = 0;
	/**
	 * Page count computed by setPoint as the item count divided by NUMBER_PER_SCREEN, rounded up.
	 */
	private int mScreenCount = 0;
	/**
	 * Set near the end of onCreate; onBackPressed compares it with APPLICATION_QUIT_TIME to detect
	 * an early exit.
	 */
	private long applicationStartTime = 0;

	/**
	 * Slots per page; play maps page p, slot s to item index p * 4 + s.
	 */
	public static final int NUMBER_PER_SCREEN = 4;
	LinearLayout mPointLinearLayout;
	public static final String VIDEO_FOLDER_NAME = "downloadedVideo";
	public static final String FILESPACE = "fileSpace";
	private JsonTask mJsonTask;
	private JsonUtils jsonUtils;
	/**
	 * Replaced by each parse result rather than refilled; the clear() calls before reassignment
	 * empty the previous list object first.
	 */
	private ArrayList<DataItem> mItems = new ArrayList<DataItem>();

	/**
	 * True when no launch has been recorded for today; together with SURPRISE_SWITCH and
	 * mNotRecmdMark it decides whether the hint animation starts.
	 */
	private boolean isTodayFirstLogin;

	// 不需要系统推荐的渠道
	private String[] mNotRecmdArray;

	// 判断是否不需要系统推荐功能
	private static boolean mNotRecmdMark = false;
	/**
	 * Online config value, defaulted to "off" when empty; "off" hides the recommend entry, and
	 * only "on" allows the hint animation.
	 */
	private String SURPRISE_SWITCH;

	private ImageView mRecmdAnimation;
	private TextView mDianjitishi;
	static Boolean TAPJOY_PLAY = false;

	/**
	 * Rebuilt by every setPoint call, so it always reflects the page count of the latest parsed
	 * list.
	 */
	AddPoint mPageIndicator;

	private boolean isFirst = true;

	/**
	 * Stays null until startRecmdAnimation runs, which is why both downapp methods check it before
	 * ending it.
	 */
	private ObjectAnimator mObjectAnimator;

	// 是否使用另一套推荐 json
	private boolean isAnotherJson = false;
	// 格式化选项
	public DisplayImageOptions mOptions;
	/**
	 * Only assigned in the branch that starts the animation, so the end listener never reads it
	 * unset; it alternates the replay delay.
	 */
	private Boolean isSecondTime;

	/**
	 * Recommend lists for the click dialog and the quit dialog, in a default set and a "shafa"
	 * set; isAnotherJson chooses which set is used.
	 */
	private ArrayList<AppDataItem> mAppItems = new ArrayList<AppDataItem>();

	private ArrayList<AppDataItem> mRecmdQuitAppItems = new ArrayList<AppDataItem>();
	private ArrayList<AppDataItem> mShafaQuitAppItems = new ArrayList<AppDataItem>();
	private ArrayList<AppDataItem> mShafaAppItems = new ArrayList<AppDataItem>();
	private RecommendAppUtils mRecommendAppUtils;
	public ImageView mAppImage, mShowImage;

	public SharedPreferences mDownloadedSharedPreferences;

	public Button btnTraining;

	public static boolean mIsThreadRun = false;

	/**
	 * Maps each video name to "true" or "false" for whether it is new; JsonTask refills it and
	 * writes it out through jsonUtils.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();

	public SharedPreferences.Editor editor;
	/**
	 * Request code for recmdQuit, matched in onActivityResult.
	 */
	static final int QUIT = 0x00;
	static final int ANIMATOR = 0x00;
	public TextView mAppText;
	// page 对应的item左右滑动
	public ViewSwitcher mSwitcher;

	static final int URL_CONNECTION_TIMEOUT = 8000;
	static final int URL_CONNECTION_READ_TIMEOUT = 30000;

	public LinearLayout mDownApp;
	public ImageView mPromptPoint;

	public ImageView mApppoint;
	public TextView mAppNotInstalled, mVersionText;
	private int mCurrentScreenNo = 0;
	public CanvasView mCanvasView;
	public SharedPreferences mSharedPreferences;
	/**
	 * Used as a preference key, not as a value; prompt stores "true" under it, and onCreate hides
	 * the red dot once any value exists.
	 */
	public String PREFERENCES_prompt = "false";

	/**
	 * Total watch time read from "total_watch_time"; onResume clamps negative values to 0 before
	 * passing it to the canvas.
	 */
	public long mTotalWatchTime;
	/**
	 * 1000 * 60 * 3 = 180000 ms, three minutes.
	 */
	static final long APPLICATION_QUIT_TIME = 1000 * 60 * 3;
	/**
	 * 3000 ms, the longer of the two replay delays of the hint animation.
	 */
	static final long ANIMATOR_DELAY = 1000 * 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WukongSDK.start(MainActivity.this, "悟空遥控器");
		MobclickAgent.updateOnlineConfig(MainActivity.this);

		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_main);
		{

			btnTraining = (Button) findViewById(R.id.button_training);

			mDownloadedSharedPreferences = getSharedPreferences("downloaded",
					MODE_PRIVATE);
			mRecommendAppUtils = RecommendAppUtils.newInstance(this);
			mAppNotInstalled = (TextView) findViewById(R.id.appnotinstalled);

			mApppoint = (ImageView) findViewById(R.id.apppoint);
			mRecmdAnimation = (ImageView) findViewById(R.id.recmd_animation);
			mDownApp = (LinearLayout) findViewById(R.id.downapp);

			jsonUtils = new JsonUtils(MainActivity.this);
			// Channel names that disable the system recommend feature; the channel is lowercased
			// and trimmed before being compared with them.
			mNotRecmdArray = new String[] { "huantv", "chuangwei",
					"chuangweiott", "xiaomi", "qdheji" };

			// 获取渠道名
			String umeng = QudaoUtils.getUmengValue(MainActivity.this);
			SURPRISE_SWITCH = MobclickAgent.getConfigParams(
					MainActivity.this, "SURPRISE_SWITCH");

			if (TextUtils.isEmpty(SURPRISE_SWITCH)) {
				SURPRISE_SWITCH = "off";
			}

			isAnotherJson = QudaoUtils.getIsAnotherJson(umeng);

			// If getUmengMark is false for this channel, the update check is enabled; otherwise
			// the training button is hidden.
			if (!QudaoUtils.getUmengMark(umeng, MainActivity.this)) {
				UmengUpdateUtils.setUpdate(true, false, MainActivity.this);
			} else {
				btnTraining.setVisibility(View.GONE);

			}
			// 不需要显示dwonapp
			String hideRcmd = MobclickAgent.getConfigParams(
					MainActivity.this, "HIDE_RCMD");
			boolean rcmdMark = false;
			// HIDE_RCMD lists one channel per line; here matches are exact, with no trimming or
			// lowercasing.
			String[] rcmdArray = hideRcmd.split(System
					.getProperty("line.separator"));
			// 判断是否隐藏
			for (int i = 0; i < rcmdArray.length; i++)
				if (umeng.equals(rcmdArray[i])) {
					rcmdMark = true;
					break;
				}
			// Only makes the entry visible; the SURPRISE_SWITCH branch further down can still hide
			// it.
			if (!rcmdMark) {
				mDownApp.setVisibility(View.VISIBLE);
			}

			// 判断是否不需要系统推荐功能
			for (int i = 0; i < mNotRecmdArray.length; i++)

				if (umeng.toLowerCase().trim().equals(mNotRecmdArray[i])) {
					// This static flag is only ever set to true here, so it stays true for later
					// instances in the same process.
					mNotRecmdMark = true;
					break;
				}

			mSharedPreferences = getSharedPreferences("PlaySharedPreferences",
					MODE_PRIVATE);
			// A null value means the prompt page has never been opened, so the red dot stays.
			String point = mSharedPreferences.getString(
					PREFERENCES_prompt, null);

			mTotalWatchTime = mSharedPreferences.getLong("total_watch_time", 0);

			File downloadFile = OmniStorage.getPublicStorageFile(
					VIDEO_FOLDER_NAME, "collection", MainActivity.this);
			File fileSpace = downloadFile.getParentFile();

			// Stores the free space of the download folder's parent directory under FILESPACE for
			// other screens to read.
			mSharedPreferences.edit()
					.putLong(FILESPACE,
							DownloadVideoUtils.getMemorySpace(fileSpace))
					.apply();

			mVersionText = (TextView) findViewById(R.id.version);

			String versionname = getVersion(MainActivity.this);

			mVersionText.setText(getResources().getString(R.string.version)
					+ versionname);

			mCanvasView = (CanvasView) findViewById(R.id.canvas);
			mShowImage = (ImageView) findViewById(R.id.show);
			btnTraining = (Button) findViewById(R.id.button_training);
			mPromptPoint = (ImageView) findViewById(R.id.promptpoint);
			mDianjitishi = (TextView) findViewById(R.id.dianjitishi);

			if (point != null) {
				mPromptPoint.setVisibility(View.GONE);
			}

			mSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);

			// The ViewSwitcher holds exactly these two children; the hidden one is filled before
			// each switch, and each child's tag is expected to be its SwitcherItem.
			SwitcherItem item1 = new SwitcherItem(MainActivity.this);
			SwitcherItem item2 = new SwitcherItem(MainActivity.this);

			mSwitcher.addView(item1.mScreenView);
			mSwitcher.addView(item2.mScreenView);

			mPointLinearLayout = (LinearLayout) findViewById(R.id.point);
			mAppText = (TextView) findViewById(R.id.downappname);
			mAppImage = (ImageView) findViewById(R.id.downapppic);

			// These files hold the results of earlier downloads; the recommend lists read here are
			// only refreshed when the activity is created again.
			String jsonStr = AppJsonUtils.getJson("list.json",
					MainActivity.this);
			String recmdclick = AppJsonUtils.getJson("recmdclick.json",
					MainActivity.this);

			String recmdquit = AppJsonUtils.getJson("recmdquit.json",
					MainActivity.this);

			String shafaclick = AppJsonUtils.getJson("shafaclick.json",
					MainActivity.this);

			String shafaquit = AppJsonUtils.getJson("shafaquit.json",
					MainActivity.this);

			// Empty or failed loads fall back to a local drawable, and neither memory nor disk
			// caching is used, so the remote image is fetched on every create.
			mOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.showtext)
					// 空 url
					.showImageOnFail(R.drawable.showtext)
					// 加载失败
					.cacheInMemory(false).cacheOnDisc(false)
					.bitmapConfig(Bitmap.Config.ARGB_8888).build();

			ImageLoader.getInstance().displayImage(
					"http://down.fitapp.example/showtext/showtext.png",
					mShowImage, mOptions);

			// 完全关闭推荐
			if (SURPRISE_SWITCH.toLowerCase().trim().equals("off")) {
				mDownApp.setVisibility(View.INVISIBLE);// 使得视图不见
				mApppoint.setVisibility(View.INVISIBLE);
				mAppNotInstalled.setVisibility(View.INVISIBLE);
				mDianjitishi.setVisibility(View.GONE);
				mRecmdAnimation.setVisibility(View.GONE);
			}

			// 不需要系统推荐的渠道
			else if (mNotRecmdMark) {
				mDownApp.setVisibility(View.INVISIBLE);
				mApppoint.setVisibility(View.INVISIBLE);
				mAppNotInstalled.setVisibility(View.INVISIBLE);
				mDianjitishi.setVisibility(View.GONE);
				mRecmdAnimation.setVisibility(View.GONE);
			}
			// 显示系统推荐机制
			else if (!mNotRecmdMark) {
				mDownApp.setVisibility(View.VISIBLE);
				mDianjitishi.setVisibility(View.VISIBLE);

				// isNewApp defaults to true and is cleared only by downapp(View), so the new-app
				// dot shows until the entry is clicked once.
				if (mSharedPreferences.getBoolean("isNewApp", true)) {
					mApppoint.setVisibility(View.VISIBLE);
				} else {
					mApppoint.setVisibility(View.GONE);
				}
			}

			// 数据解析
			mItems = VideoJsonUtils.parseJson(jsonStr, MainActivity.this);

			// setPoint must come first because initViewSwitcher uses the mPageIndicator it
			// creates.
			setPoint();
			initViewSwitcher();

			mAppItems = AppJsonUtils.parseAppJson(recmdclick);
			mRecmdQuitAppItems = AppJsonUtils.parseAppJson(recmdquit);

			mShafaAppItems = AppJsonUtils.parseAppJson(shafaclick);
			mShafaQuitAppItems = AppJsonUtils.parseAppJson(shafaquit);

			mAppText.setText(getString(R.string.txt_recommend_info));

			// Downloads a fresh list.json in the background; onPostExecute reparses it and
			// rebuilds the pages.
			mJsonTask = new JsonTask();
			mJsonTask.execute(getString(R.string.list));

			// Downloads the four recommend JSON files on a background thread; nothing in this run
			// reparses them.
			AsyncTask.execute(AppListSyncRunnable);

			// 记录屏幕分辨率信息,获取屏幕的宽和高
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels; // 屏幕宽度（像素）
			int height = metric.heightPixels; // 屏幕高度（像素）
			int dpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）
			String valuesType = getString(R.string.valuestype);

			// For example, a 1920x1080 screen at 240 dpi gives "1920|1080|240|" followed by the
			// valuestype string.
			String screenParameter = width + "|" + height + "|" + dpi + "|"
					+ valuesType;

			MobclickAgent.onEvent(MainActivity.this, "screen_parameter",
					screenParameter);

			applicationStartTime = System.currentTimeMillis();
			// The key is read and written as "fristLoginInTime"; renaming it would lose the stored
			// value.
			mFirstLoginInTime = mSharedPreferences.getLong("fristLoginInTime",
					0);
			editor = mSharedPreferences.edit();

			// Already launched today: isClicked is set false, so no animation. First launch today:
			// the time is stored and isClicked set true, which keeps the animation replaying until
			// the entry is clicked.
			if (DateUtils.isToday(mFirstLoginInTime)) {
				isTodayFirstLogin = false;
				mSharedPreferences.edit().putBoolean("isClicked", false)
						.apply();
			} else {
				isTodayFirstLogin = true;
				mFirstLoginInTime = applicationStartTime;
				editor.putLong("fristLoginInTime", mFirstLoginInTime)
						.apply();
				mSharedPreferences.edit().putBoolean("isClicked", true)
						.apply();
			}

			// 启动动画
			if (SURPRISE_SWITCH.toLowerCase().trim().equals("on")
					&& isTodayFirstLogin && !mNotRecmdMark) {
				isSecondTime = true;
				startRecmdAnimation();
			}
		}
	}

	public void punchCard(View view) {
		Intent intent = new Intent(MainActivity.this, PunchCardActivity.class);
		startActivity(intent);
		// Called right after startActivity so the enter animation applies to this transition.
		overridePendingTransition(R.anim.activity_in_anim, 0);
	}

	private long mFirstLoginInTime;

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Prefs and watch time are reloaded because other screens may have updated
		// "total_watch_time" while this one was paused.
		mSharedPreferences = getSharedPreferences("PlaySharedPreferences",
				MODE_PRIVATE);

		mTotalWatchTime = mSharedPreferences.getLong("total_watch_time", 0);

		if (mTotalWatchTime < 0)
			mTotalWatchTime = 0;

		change();

		if (!mNotRecmdMark) {
			installApk();
			refreshNotDownloadApp();
		}
		// Reparses list.json on every resume, picking up the JsonTask download, and refills the
		// visible page at mCurrentScreenNo; the page count is not recalculated here.
		String jsonStr = AppJsonUtils.getJson("list.json", MainActivity.this);
		mItems.clear();
		mItems = VideoJsonUtils.parseJson(jsonStr, MainActivity.this);
		mPageIndicator.setCurrentPage(mCurrentScreenNo);
		SwitcherItem switcherItem = (SwitcherItem) mSwitcher.getCurrentView()
				.getTag();
		switcherItem.setNext(mCurrentScreenNo, mItems);
		MobclickAgent.onResume(this);
	}

	/**
	 * Counts the items in the active click list for which appDownedOrNot returns true; for
	 * example, 3 shows "3" plus the appnotinstalled text and hides the new-app dot, while 0 hides
	 * the count.
	 */
	public void refreshNotDownloadApp() {

		// 更新小红点
		ArrayList<AppDataItem> appDataItems = new ArrayList<AppDataItem>();

		if (isAnotherJson) {

			appDataItems = mShafaAppItems;
		} else {

			appDataItems = mAppItems;
		}
		int count = 0;
		for (int i = 0; i < appDataItems.size(); i++) {
			if (mRecommendAppUtils.appDownedOrNot(appDataItems.get(i))) {
				count++;
			}
		}

		if (count == 0) {
			mAppNotInstalled.setVisibility(View.GONE);
		} else {
			mAppNotInstalled.setText(count + getString(R.string.appnotinstalled));
			mAppNotInstalled.setVisibility(View.VISIBLE);
			mApppoint.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:

			// The menu key opens the recommend dialog and is still passed on to the superclass.
			downapp();
			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onBackPressed() {
		// Within three minutes of launch, each back press increments the stored feedbackCount.
		// Presses 1 and 3 show the feedback dialog; other early presses, and all later ones, go to
		// the quit dialog or the recommend-quit screen. The activity is not finished here.
		int feedbackCount = mSharedPreferences.getInt("feedbackCount", 0);
		long currentTime = System.currentTimeMillis();

		if (currentTime - applicationStartTime < APPLICATION_QUIT_TIME) {
			feedbackCount++;
			mSharedPreferences.edit().putInt("feedbackCount", feedbackCount)
					.apply();
			if (feedbackCount == 1 || feedbackCount == 3) {
				FeedBackDialog feedBackDialog = new FeedBackDialog(
						MainActivity.this, R.style.quit);
				feedBackDialog.show();
			} else {

				// The quit dialog is used when recommendations are off or the channel is excluded;
				// otherwise the recommend screen is opened for a result.
				if (SURPRISE_SWITCH.toLowerCase().trim().equals("off")) {
					showMengDialog();
				}

				else if (mNotRecmdMark) {
					showMengDialog();
				} else {
					MobclickAgent.onEvent(MainActivity.this, "dialog");
					recmdQuit();
				}
			}
		}

		else if (SURPRISE_SWITCH.toLowerCase().trim().equals("off")) {
			showMengDialog();
		} else if (mNotRecmdMark) {
			showMengDialog();
		} else {
			MobclickAgent.onEvent(MainActivity.this, "dialog");
			recmdQuit();
		}

	}

	private void showMengDialog() {
		MengDialog quitDialog = new MengDialog(MainActivity.this, R.style.quit);
		quitDialog.setMengDialogCallBack(callBack);
		quitDialog.show();
	}

	/**
	 * onQuit finishes the activity; onContinue only logs, leaving the screen open.
	 */
	private MengDialog.MengDialogCallBack callBack = new MengDialog.MengDialogCallBack() {

		@Override
		public void onQuit() {
			MobclickAgent.onEvent(MainActivity.this, "quit");
			finish();
		}

		@Override
		public void onContinue() {
			MobclickAgent.onEvent(MainActivity.this, "continue");
		}

	};

	/**
	 * Opens the recommend screen with the click list of the active set; no result is expected.
	 */
	private void recmdClick() {
		Intent i = new Intent(MainActivity.this, RecommendAppDialog.class);

		if (isAnotherJson) {
			i.putParcelableArrayListExtra(RECMDARRAYLIST, mShafaAppItems);
		} else {
			i.putParcelableArrayListExtra(RECMDARRAYLIST, mAppItems);
		}

		i.putExtra(RECMD, "click");
		startActivity(i);
	}

	/**
	 * Opens the quit variant for a result; onActivityResult finishes this activity when RESULT_OK
	 * comes back under QUIT.
	 */
	public void recmdQuit() {
		Intent i = new Intent(MainActivity.this, RecommendAppDialog.class);

		if (isAnotherJson) {
			i.putParcelableArrayListExtra(RECMDARRAYLIST, mShafaQuitAppItems);
		}

		else {
			i.putParcelableArrayListExtra(RECMDARRAYLIST, mRecmdQuitAppItems);
		}

		i.putExtra(RECMD, "quit");

		startActivityForResult(i, QUIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case QUIT:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;

		default:
			break;
		}
	}

	public interface ImageProgressCallback {
		public int getImageProgress(int mItemLength);

	}

	/**
	 * Pushes the latest total watch time to the progress canvas.
	 */
	public void change() {

		mCanvasView.setWatchProgress(mTotalWatchTime);

	}

	/**
	 * Divides with rounding up: 10 items give 10 / 4 = 2 with remainder 2, so 3 pages; 8 items
	 * give 2; an empty list gives 0.
	 */
	public void setPoint() {

		if (mItems.size() % NUMBER_PER_SCREEN == 0) {
			mScreenCount = mItems.size() / NUMBER_PER_SCREEN;
		} else {
			mScreenCount = mItems.size() / NUMBER_PER_SCREEN + 1;
		}
		mPageIndicator = new AddPoint(this, mPointLinearLayout, mScreenCount);

	}

	/**
	 * Fills the currently shown child with page mCurrentScreenNo and focuses its first slot.
	 */
	public void initViewSwitcher() {

		mPageIndicator.setCurrentPage(mCurrentScreenNo);
		SwitcherItem switcherItem = (SwitcherItem) mSwitcher.getCurrentView()
				.getTag();
		switcherItem.setNext(mCurrentScreenNo, mItems);

		switcherItem.l1.requestFocus();

	}

	/**
	 * The hidden child is filled and the indicator updated before showNext, so the slide-in
	 * animation already shows the new page.
	 */
	public void nextPage() {
		if (mScreenNo < mScreenCount - 1) {
			mSwitcher.setInAnimation(this, R.anim.slide_in_right);
			mSwitcher.setOutAnimation(this, R.anim.slide_out_left);
			mScreenNo++;
			mCurrentScreenNo = mScreenNo;
			SwitcherItem switcherItem = (SwitcherItem) mSwitcher.getNextView()
					.getTag();
			mPageIndicator.setCurrentPage(mScreenNo);
			switcherItem.setNext(mScreenNo, mItems);
			mSwitcher.showNext();
		}
	}

	/**
	 * getNextView returns the hidden child of the two-child switcher, so it serves going back as
	 * well. Focus goes to the last slot, l4, after moving left.
	 */
	public void prevPage() {

		if (mScreenNo > 0) {
			mSwitcher.setInAnimation(this, R.anim.slide_in_left);
			mSwitcher.setOutAnimation(this, R.anim.slide_out_right);
			mScreenNo--;
			mCurrentScreenNo = mScreenNo;
			SwitcherItem switcherItem = (SwitcherItem) mSwitcher.getNextView()
					.getTag();
			mPageIndicator.setCurrentPage(mScreenNo);
			switcherItem.setprev(mScreenNo, mItems);
			mSwitcher.showPrevious();
			switcherItem.l4.requestFocus();
		}
	}

	/**
	 * The slot is turned into a list index, for example page 2, slot 3 gives 2 * 4 + 3 = 11, and
	 * nothing starts unless the list has more than 11 items.
	 */
	void play(int item) {
		int itemline = mScreenNo;
		int itemNo = itemline * NUMBER_PER_SCREEN + item;

		if (mItems != null && mItems.size() > itemNo) {
			Intent i = new Intent();
			i.setClass(this, PlayerActivity2.class);
			i.putParcelableArrayListExtra(VIDEOLISTS,
					mItems);
			i.putExtra(NOT_RECMD, mNotRecmdMark);

			i.putParcelableArrayListExtra(
					SHAFA_QUIT_APPITEMS,
					mShafaQuitAppItems);
			i.putParcelableArrayListExtra(
					RECMD_QUIT_APPITEMS,
					mRecmdQuitAppItems);

			i.putExtra(INDEX, item);
			i.putExtra(SCREEN_NO, mScreenNo);
			// A video status of 0 is passed to the player as already downloaded.
			if (mItems.get(mScreenNo * NUMBER_PER_SCREEN + item)
					.getVideoStatus() == 0) {
				i.putExtra(IS_DOWNLOADED, true);
			} else {
				i.putExtra(IS_DOWNLOADED, false);
			}

			startActivity(i);
		}

	}

	/**
	 * Appends the version name as the query string and marks the prompt as seen so the red dot
	 * stays hidden.
	 */
	public void prompt(View v) {
		MobclickAgent.onEvent(MainActivity.this, "prompt_button");
		String versionname = getVersion(MainActivity.this);

		String url = "http://static.fitapp.example/trainer/prompt/index.html?"
				+ versionname;
		HtmlDialog htmlDialog = new HtmlDialog(MainActivity.this,
				R.style.htmldialog, url);
		htmlDialog.show();
		editor = mSharedPreferences.edit();
		editor.putString(PREFERENCES_prompt, "true");
		editor.apply();
		mPromptPoint.setVisibility(View.GONE);

	}

	public void prompt() {
		MobclickAgent.onEvent(MainActivity.this, "prompt_menu");
		String versionname = getVersion(MainActivity.this);
		String url = "http://static.fitapp.example/trainer/prompt/index.html?"
				+ versionname;
		HtmlDialog htmlDialog = new HtmlDialog(MainActivity.this,
				R.style.htmldialog, url);
		htmlDialog.show();

		editor = mSharedPreferences.edit();
		editor.putString(PREFERENCES_prompt, "true");
		editor.apply();
		mPromptPoint.setVisibility(View.GONE);
	}

	/**
	 * Falls back to the version_unknown string if the package lookup fails.
	 */
	public String getVersion(Context context) {
		String versionName;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = context.getString(R.string.version_unknown);
		}
		return versionName;
	}

	public void other(View v) {
		MobclickAgent.onEvent(this, "goumai_dialog");
		String url = "http://static.fitapp.example/trainer/shop/index.html";
		HtmlDialog buyDialog = new HtmlDialog(MainActivity.this,
				R.style.htmldialog, url);
		buyDialog.show();

		// Window attributes are changed after show(), giving a dialog of content width and full
		// height.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = buyDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);

	}

	/**
	 * Ending the animator fires onAnimationEnd, which now reads isClicked as false and hides the
	 * arrow. Unlike downapp(), this version also clears isNewApp.
	 */
	public void downapp(View v) {

		if (mSharedPreferences.getBoolean("isClicked", false)) {
			mSharedPreferences.edit().putBoolean("isClicked", false).apply();
			if (mObjectAnimator != null) {
				mObjectAnimator.end();
			}
		}
		recmdClick();
		MobclickAgent.onEvent(this, "recmd_show_recmd_page");
		mApppoint.setVisibility(View.GONE);
		mSharedPreferences.edit().putBoolean("isNewApp", false).apply();
	}

	/**
	 * Menu-key variant of downapp(View); it leaves isNewApp unchanged, so the dot can return on
	 * the next create.
	 */
	public void downapp() {

		if (mSharedPreferences.getBoolean("isClicked", false)) {
			mSharedPreferences.edit().putBoolean("isClicked", false).apply();
			if (mObjectAnimator != null) {
				mObjectAnimator.end();
			}

		}
		recmdClick();
		MobclickAgent.onEvent(this, "recmd_show_recmd_page");
		mApppoint.setVisibility(View.GONE);
	}

	public void training(View v) {
		MobclickAgent.onEvent(MainActivity.this, "training");
		Intent i = new Intent(MainActivity.this, TrainingActivity.class);
		i.putExtra("com.example.loseweight.training_mark", "true");
		startActivity(i);
		// The main screen finishes after starting the training screen.
		finish();
	}

	/**
	 * Reads "UpdateService" prefs. When needInstall is set, each default click app that is not
	 * installed but has a stored file path gets the package installer, if the file exists. Its
	 * path is then removed, since a null value clears the key. The shafa lists are not checked.
	 */
	public void installApk() {

		SharedPreferences sharedPreferences = getSharedPreferences(
				"UpdateService", Context.MODE_PRIVATE);
		boolean needInstall = sharedPreferences.getBoolean("needInstall", false);

		if (needInstall) {
			for (int j = 0; j < mAppItems.size(); j++) {

				if (!mRecommendAppUtils.appInstalledOrNot(this, mAppItems.get(j).getPkg())) {
					if(sharedPreferences.getString(mAppItems.get(j).getPkg(),
							null) != null){
					File file = new File(sharedPreferences.getString(mAppItems
							.get(j).getPkg(), null));
				
						if(file.exists()){
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file),
									"application/vnd.android.package-archive");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// 安装
		
							try {
								// Failures to start the installer are ignored, so the loop
								// continues with the next app.
								startActivity(intent);
							} catch (Exception e) {
							}
						}
					
					sharedPreferences.edit()
							.putString(mAppItems.get(j).getPkg(), null).apply();
					}

				}
			}
			sharedPreferences.edit().putBoolean("needInstall", false).apply();
		}

	}

	/**
	 * The listener is added just after start(), which still catches this run's end because that
	 * happens later.
	 */
	private void startRecmdAnimation() {
		mRecmdAnimation.setVisibility(View.VISIBLE);

		mObjectAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(
				MainActivity.this, R.anim.translatexanimator);
		mObjectAnimator.setTarget(mRecmdAnimation);
		mObjectAnimator.start();
		mObjectAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

				// 未点击时交替以 1 秒和 3 秒的间隔重播，直到界面关闭
				if (mSharedPreferences.getBoolean("isClicked", true) && !isFinishing()) {

					if (isSecondTime) {
						animation.setStartDelay(1000);
						animation.start();
						isSecondTime = false;
					} else {
						animation.setStartDelay(ANIMATOR_DELAY);
						animation.start();
						isSecondTime = true;
					}
				} else {
					mRecmdAnimation.setVisibility(View.GONE);
				}

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});

	}

	/**
	 * Downloads list.json off the main thread; the returned value is always null, and
	 * onPostExecute reads the file instead.
	 */
	class JsonTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String jsonUrl = params[0];

			SimpleHttpClient.download(jsonUrl, "list.json", MainActivity.this);

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			String jsonStr = AppJsonUtils
					.getJson("list.json", MainActivity.this);
			// 与被替换的列表相比，新增的视频标记为 new
			ArrayList<String> oldNames = new ArrayList<String>();
			for (DataItem item : mItems)
				oldNames.add(item.getName());
			mItems.clear();
			mItems = VideoJsonUtils.parseJson(jsonStr, MainActivity.this);
			map.clear();
			for (DataItem item : mItems)
				map.put(item.getName(), String.valueOf(!oldNames.contains(item.getName())));
			jsonUtils.writeToLocal(map);
			// Page count and indicator are rebuilt for the new list, and the visible page is
			// refilled at mCurrentScreenNo.
			setPoint();
			initViewSwitcher();

		}
	}

	private Runnable AppListSyncRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				PackageManager pm = getPackageManager();
				PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
				String pkgName = pi.packageName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// Each file is saved under the name onCreate reads, so new recommend lists take effect
			// only when the activity is next created.
			SimpleHttpClient.download(getResources().getString(
					R.string.default_click), "recmdclick.json", MainActivity.this);

			SimpleHttpClient.download(getResources().getString(
					R.string.default_quit), "recmdquit.json", MainActivity.this);

			SimpleHttpClient.download(
					getResources().getString(R.string.shafa_quit),
					"shafaquit.json", MainActivity.this);

			SimpleHttpClient.download(getResources().getString(
					R.string.shafa_click), "shafaclick.json", MainActivity.this);

		}
	};
	
}
