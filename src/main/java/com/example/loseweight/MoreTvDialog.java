/*
 * Shows a dialog that opens the app named by PKG_NAME if it is installed, and otherwise downloads
 * its APK and hands the file to the system package installer. initView looks the package up once
 * and stores the result in appinstall. startMoreTv then launches the app, starts a worker thread
 * running appSave, or warns that a download is already running. appSave streams the HTTP body to
 * external storage and reports to mHandler, which runs on the thread that built the dialog and
 * updates the progress view, opens the installer or shows a failure toast. The worker and that
 * thread share mIsDownload and mIsThreadRun, which cancel a download and block a second one.
 */
package com.example.loseweight;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

//一个自定义的对话框
public class MoreTvDialog extends Dialog implements
		android.view.View.OnClickListener {

	Context context;
	/**
	 * Message codes the download thread sends to mHandler: download finished, one chunk written,
	 * download failed.
	 */
	public static final int MSG_DOWNOVER = 2083;
	public static final int MSG_PROGRESS = 2084;
	public static final int MSG_DOWNOUT = 2085;
	/**
	 * Bytes written so far and total size from Content-Length; mHandler divides them for the
	 * progress fraction, and appSave sets mFileSize before posting any progress message.
	 */
	public int mFileSizeNow;
	public long mFileSize;
	public Thread mThread;
	/**
	 * mIsThreadRun blocks a second download and is cleared only by the finish and failure
	 * messages; mIsDownload is volatile because the UI thread clears it to stop the worker's read
	 * loop.
	 */
	public boolean mIsThreadRun = false;
	public volatile boolean mIsDownload = false;
	public PlayerActivity2 mActivity;

	static final String PKG_NAME = "com.moretv.android";
	static final String FILE_NAME = "moretv.apk";
	static final String APP_URL = "http://pic.moretv.com.cn/download/channel/MoreTVApp_Latest_Zhengduoyan.apk";
	/**
	 * Connect and socket-read timeouts in milliseconds (8 s and 30 s) applied to the HTTP client
	 * in appSave.
	 */
	static final int URL_CONNECTION_TIMEOUT = 8000;
	static final int URL_CONNECTION_READ_TIMEOUT = 30000;
	public TextView text;
	public LinearLayout mTextLayout;
	public LinearLayout mProgressLayout;
	/**
	 * Set once by initView from the package lookup; it selects the branch taken in startMoreTv.
	 */
	public boolean appinstall;
	public CanvasMoretv mCanvasMoretv;
	public MoreTvDialog(Context context) {
		super(context);
		this.context = context;
	}

	//构造函数，为PlayerActivity 和 MoreTvDialog 建立联系
	public MoreTvDialog(PlayerActivity2 activity, int theme) {
		super(activity, theme);
		// mActivity must be assigned before initView, which queries its package manager.
		mActivity = activity;
		initView();
	}

	@Override
	public void onBackPressed() {
		// Clearing mIsDownload makes appSave's loop stop after its current read, close both
		// streams and skip the finished message; the host activity is finished as well.
		mIsDownload = false;
		if (mActivity != null) mActivity.finish();
		super.onBackPressed();
	}

	private void initView()
	{
		// The content view must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.moretvdialog);

		LinearLayout movie1 = (LinearLayout) this.findViewById(R.id.movie1);
		LinearLayout movie2 = (LinearLayout) this.findViewById(R.id.movie2);
		LinearLayout movie3 = (LinearLayout) this.findViewById(R.id.movie3);
		ImageView i1 = (ImageView) this.findViewById(R.id.i1);
		ImageView i2 = (ImageView) this.findViewById(R.id.i2);
		ImageView i3 = (ImageView) this.findViewById(R.id.i3);
		TextView t1 = (TextView) this.findViewById(R.id.t1);
		TextView t2 = (TextView) this.findViewById(R.id.t2);
		TextView t3 = (TextView) this.findViewById(R.id.t3);
		text = (TextView) this.findViewById(R.id.text);
		mTextLayout = (LinearLayout) this.findViewById(R.id.textlayout);
		mProgressLayout = (LinearLayout) this.findViewById(R.id.progresslayout);
		mCanvasMoretv = (CanvasMoretv) this.findViewById(R.id.progress);
		
		// All three tiles send their clicks to onClick.
		movie1.setOnClickListener(this);
		movie2.setOnClickListener(this);
		movie3.setOnClickListener(this);

		int loadingHolderId = R.drawable.loadingmore;
		new DisplayImageOptions.Builder()
				.displayer(new FadeInBitmapDisplayer(800))
				.showImageForEmptyUri(loadingHolderId)
				.showStubImage(loadingHolderId)
				.showImageOnFail(loadingHolderId).cacheInMemory(false)
				.cacheOnDisc(false).bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();

		// getPackageInfo throws NameNotFoundException when the package is absent, so packageInfo
		// stays null and null means not installed.
		PackageInfo packageInfo = null;
		try {
			packageInfo = mActivity.getPackageManager().getPackageInfo(
					PKG_NAME, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (packageInfo == null) {
			appinstall = false;
			text.setText(R.string.moretv_download);
		} else {
			appinstall = true;
			
		}

		// Gives the first tile initial focus, so key navigation starts there.
		movie1.requestFocus();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View arg0) {
		arg0.getId();
	}

	/**
	 * Three outcomes: with no download running and the app missing, it starts one; with the app
	 * installed, it launches the app with Link; otherwise a download is already under way and only
	 * a toast is shown.
	 */
	private void startMoreTv(String Link) {
		MobclickAgent.onEvent(mActivity, "moretv_click");
		if (!mIsThreadRun&&!appinstall) {
			// Replaces the text area with the progress view before the worker starts posting
			// progress.
			mTextLayout.setVisibility(View.GONE);
			mProgressLayout.setVisibility(View.VISIBLE);
			// Set on the UI thread before the thread starts, so a repeat call falls through to the
			// toast branch.
			mIsThreadRun = true;
			mThread = new Thread(new Runnable() {

				@Override
				public void run() {
					appSave(APP_URL, FILE_NAME, mActivity);
				}
			});
			mThread.start();
			MobclickAgent.onEvent(mActivity, "moretv_start_download");

		} else if(appinstall){
		 
			try {
				// Launches the app by custom action, passing Link in the Data extra; if no
				// activity handles the action, ActivityNotFoundException is caught, dismiss is
				// skipped and the dialog stays open.
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("moretv.action.applaunch");
				intent.putExtra("Data", Link);
				intent.putExtra("ReturnMode", 0);
				mActivity.startActivity(intent);
				dismiss();
				MobclickAgent.onEvent(mActivity, "moretv_open");
			} catch (ActivityNotFoundException e2) {
				 
			}
		}else{
			
			Toast.makeText(mActivity.getApplicationContext(), R.string.moretv_downloading, Toast.LENGTH_SHORT)
			.show(); 
			MobclickAgent.onEvent(mActivity, "moretv_downloading");
		}
	}

	/**
	 * Runs on the worker thread. A blocking GET with the configured timeouts; a non-200 status or
	 * any exception posts MSG_DOWNOUT. On 200 it copies the body into fileName under external
	 * storage in 1024-byte chunks, posting MSG_PROGRESS after each, and posts MSG_DOWNOVER only if
	 * the loop ended without cancellation.
	 */
	public void appSave(String appURL, String fileName, Context context) {
		HttpClient http_client = new DefaultHttpClient();
		HttpParams http_params = http_client.getParams();
		HttpConnectionParams.setConnectionTimeout(http_params,
				URL_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(http_params,
				URL_CONNECTION_READ_TIMEOUT);
		HttpGet http_get = new HttpGet(appURL);
		try {
			HttpResponse http_response = http_client.execute(http_get);
			if (http_response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				mHandler.sendEmptyMessage(MSG_DOWNOUT);
			} else {
				HttpEntity entity = http_response.getEntity();
				// Read before streaming, so every progress message can divide by it.
				mFileSize = http_response.getEntity().getContentLength();
				if (entity != null) {
					InputStream input_stream = entity.getContent();

					int len = 0;
					int fileLenNow = 0;
					byte buf[] = new byte[1024];
					File file = new File(Environment
							.getExternalStorageDirectory(), fileName);
					FileOutputStream app_file_stream = new FileOutputStream(
							file);
					// Set just before the loop; the back button clears it from the UI thread.
					mIsDownload = true;
					// 取消下载时 mIsDownload 被置为 false，循环随即结束
					try {
						// read runs before the flag check, so after a cancel one more chunk is
						// read but not written.
						while ((len = input_stream.read(buf)) != -1
								&& mIsDownload == true) {
								app_file_stream.write(buf, 0, len);
								fileLenNow += len;
								// Example: after three full reads fileLenNow is 3072, which
								// mHandler divides by mFileSize.
								mFileSizeNow = fileLenNow;
								// One message per chunk, so a 2 MB file posts at least 2048
								// progress messages.
								Message msg = new Message();
								msg.what = MSG_PROGRESS;
								mHandler.sendMessage(msg);
						}
					} finally {
						// Both streams are closed whether the loop ends, is cancelled or throws;
						// any exception then reaches the outer catch.
						app_file_stream.close();
						input_stream.close();
					}

					
					// Checks the flag again: false means the loop was cancelled, so the installer
					// is not opened and the partial file stays on disk.
					if (mIsDownload == true) {
						Message msg = new Message();
						msg.what = MSG_DOWNOVER;
						mHandler.sendMessage(msg);
					}
					
				} else {
				}
			}
		} catch (Exception e) {
			mHandler.sendEmptyMessage(MSG_DOWNOUT);
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs the dialog; view updates, startActivity and toasts run there, not on the
	 * worker.
	 */
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				// Example: 512000 of 2048000 bytes gives 0.25.
				double progress= (double)mFileSizeNow/(double)mFileSize;
				mCanvasMoretv.setWatchProgress(progress);
				break;
			case MSG_DOWNOVER:
				 mIsThreadRun = false;
				// Rebuilds the path appSave wrote to (FILE_NAME under external storage) and asks
				// the system to open it as an APK.
				File file = new File(Environment.getExternalStorageDirectory(),
						FILE_NAME);
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				mActivity.startActivity(intent);
				MobclickAgent.onEvent(mActivity, "moretv_downloadover");
				// The dialog closes once the installer has been started.
				dismiss();
				break;
			
			case MSG_DOWNOUT:
				mIsThreadRun = false;
				Toast.makeText(getContext(), R.string.downloadfailure, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

}
