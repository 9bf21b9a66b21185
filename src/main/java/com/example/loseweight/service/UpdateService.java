/*
 * Bound Android service that downloads recommended apps' apk files over HTTP and reports each
 * stage to one registered listener. A client binds, gets the service through LocalBinder, may set
 * the listener, then calls startDownloadApk. The shared static client writes the response to a
 * temp file, which a successful download renames to its final name. appFlags tracks packages in
 * flight; onFinish removes the package and stops the service only when nothing else is
 * downloading, no client is bound and no path was saved for that package. mSharedPreferences,
 * opened in onCreate, records that an install is pending and, when no listener was set, where the
 * apk went.
 */
package com.example.loseweight.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import com.example.loseweight.AppItem;
import com.example.loseweight.utils.OmniStorage;
import com.example.loseweight.utils.RecommendAppUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

import org.apache.http.Header;

public class UpdateService extends Service {

	public static final String APK_FOLDER_NAME = "recmdapk";

	private final IBinder mBinder = new LocalBinder();
	/**
	 * Counted up by onBind and down by onUnbind; onFinish reads it so the service does not stop
	 * itself while a client is still bound.
	 */
	private int mNumBoundClients = 0;


	/**
	 * Packages whose download is in progress, keyed and valued by package name, so it works as a
	 * set. It is created in onBind, so startDownloadApk needs a bind first, and each bind replaces
	 * it with an empty map.
	 */
	private HashMap<String, String> appFlags;

	public static final int APP_DOWNLOADING = 0;
	public static final int APP_NOTINSTALL = 1;
	public static final int APP_INSTALLED = 2; 
	public static final int APP_DOWNED = 3;

	public class LocalBinder extends Binder {
		public UpdateService getService() {
			return UpdateService.this;
		}
	}



	/**
	 * Single listener; a later setOnDownLoadListener call replaces the earlier one, and while it
	 * is null the callbacks only send analytics events and save preferences.
	 */
	private RecommendAppUtils.OnDownLoadListener mOnDownLoadListener;

	public void setOnDownLoadListener(
			RecommendAppUtils.OnDownLoadListener mOnDownLoadListener) {
		this.mOnDownLoadListener = mOnDownLoadListener;
	}


	@Override
	public IBinder onBind(Intent intent) {

		mNumBoundClients++;
		appFlags = new HashMap<String, String>();
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		mNumBoundClients--;
		return super.onUnbind(intent);
	}



	/**
	 * One client shared by all instances and by the three get overloads; each call sets the
	 * timeout to 20000 ms again before it sends the request.
	 */
	private static AsyncHttpClient mClient;
	static {
		mClient = new AsyncHttpClient();
	}
	public static void get(String url, AsyncHttpResponseHandler responseHandler) {
		mClient.setTimeout(20000);
		mClient.get(url, responseHandler);
	}
	public static void get(String url, FileAsyncHttpResponseHandler responseHandler) {
		mClient.setTimeout(20000);
		mClient.get(url, responseHandler);
	}
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		mClient.setTimeout(20000);
		mClient.get(url, params, responseHandler);
	}

	public void startDownloadApk(final AppItem appitem) {
		final String pkgName = appitem.mAppDataItem.getPkg();
		String url = appitem.mAppDataItem.getUrl();

		appFlags.put(pkgName, pkgName);
		// The response goes to <pkg>.apk.temp and only takes the final name <pkg>1.apk on success;
		// e.g. package com.a.b downloads to com.a.b.apk.temp and ends as com.a.b1.apk.
		String downloadedFileName = pkgName + ".apk.temp";
		final File downloadFile = OmniStorage
				.getPublicStorageFile(APK_FOLDER_NAME, downloadedFileName,
						this);


		String desFileName = pkgName + "1.apk";
		final File desFile = OmniStorage.getPublicStorageFile(APK_FOLDER_NAME,
				desFileName, this);

		UpdateService.get(url, new FileAsyncHttpResponseHandler(downloadFile) {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					File file) {
				if (file.exists()) {
					file.delete();
				}
				// Analytics event names end with the package, dots turned to underscores, e.g.
				// com.a.b becomes com_a_b.
				MobclickAgent.onEvent(getApplicationContext(), "tj_xz_sb_"
						+ pkgName.replace(".", "_"), pkgName);

				if (mOnDownLoadListener != null)
					mOnDownLoadListener.apkDownloadFailure(appitem);
			}


			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {

				// Marks a pending install before the temp file is renamed to its final name.
				mSharedPreferences.edit().putBoolean("needInstall", true)
				.apply();
				file.renameTo(desFile);
				MobclickAgent.onEvent(getApplicationContext(), "tj_xz_cg_"
						+ pkgName.replace(".", "_"), pkgName);

				if (mOnDownLoadListener != null) {
					mOnDownLoadListener.apkDownloadSuccess(desFile,appitem);
				}  else {
					// With no listener to hand the file to, the final path is stored under the
					// package name; onFinish then finds this entry and keeps the service running.
					mSharedPreferences.edit()
					.putString(pkgName, desFile.getAbsolutePath())
					.apply();
				}
			}

			@Override
			public void onStart() {
				MobclickAgent.onEvent(getApplicationContext(), "tj_xz_ks_"
						+ pkgName.replace(".", "_"), pkgName);


				if (mOnDownLoadListener != null) {
					mOnDownLoadListener.apkDownloadStart(appitem);
				}


			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);

				if (mOnDownLoadListener != null) {
					mOnDownLoadListener.getDownloadProgressInfo(bytesWritten, totalSize,appitem);
				}


			}

			@Override
			public void onFinish() {
				// The stop check runs only for a package this instance is tracking, and stopSelf
				// needs all three at once: no other download in flight, no bound client, and no
				// saved path for this package.
				if (appFlags.containsKey(pkgName)) {
					appFlags.remove(pkgName);

					if (appFlags.size() == 0 && mNumBoundClients == 0) {
						if (mSharedPreferences.getString(pkgName, null) == null)
							stopSelf();
					}
				} 


				// The listener hears apkDownloadFinish after the success or failure callback and
				// after the stop check.
				if (mOnDownLoadListener != null) {
					mOnDownLoadListener.apkDownloadFinish(appitem);
				}

			}
		});
	}

	private SharedPreferences mSharedPreferences;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Opened here so that the download callbacks, which run after onCreate, can read and write
		// it.
		mSharedPreferences = getSharedPreferences("UpdateService",
				MODE_PRIVATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
