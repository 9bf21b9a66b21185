/*
 * Holds one shared instance that starts and binds UpdateService to download recommended APKs, then
 * moves each AppItem through status codes on its AppDataItem. Call newInstance first to set the
 * context, then startService; installAppOrOpenIt only starts downloads once onServiceConnected has
 * set mBound. The listener registered on connect turns service callbacks into AppItem UI changes:
 * progress in degrees, showing and hiding progress, opening the installer, and an install check 15
 * seconds after a download finishes. unbindService clears the listener before releasing the
 * binding.
 */
package com.example.loseweight.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.example.loseweight.AppItem;
import com.example.loseweight.JavaBean.AppDataItem;
import com.example.loseweight.R;
import com.example.loseweight.service.UpdateService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class RecommendAppUtils {
	/**
	 * Subfolder in OmniStorage public storage where a package's APK is looked up as
	 * "<package>1.apk".
	 */
	public static final String APK_FOLDER_NAME = "recmdapk";
	/**
	 * Delay (15 s) before checking whether a finished download was installed.
	 */
	public static final int DELAY_MILLIS = 15000;
	
	private ArrayList<AppItem> mAppItems;
	private Context mContext = null;
	private static SharedPreferences mSharedPreferences = null;
	
	private boolean mBound = false;
	private UpdateService mService;
	
	/**
	 * Created on the first newInstance call and reused afterwards.
	 */
	private static RecommendAppUtils mRecommendAppUtils = null;
	
	private RecommendAppUtils(){}
	
	/**
	 * Later calls keep the same instance but overwrite mContext, so every later toast, package
	 * lookup and startActivity uses the most recent caller's context.
	 */
	public static RecommendAppUtils newInstance(Context context){
		if(mRecommendAppUtils == null){
			mRecommendAppUtils = new RecommendAppUtils();
		}
		mRecommendAppUtils.mContext = context;
		mSharedPreferences = context.getSharedPreferences("UpdateService", Context.MODE_PRIVATE);
		return mRecommendAppUtils;
	} 
	
	/** Defines callbacks for service binding, passed to bindService() */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// We've bound to UpdateService, cast the IBinder and get the UpdateService instance
			UpdateService.LocalBinder binder = (UpdateService.LocalBinder) service;
			// mBound becomes true only here, which is asynchronous after bindService, so
			// installAppOrOpenIt does nothing until this runs.
			mService = binder.getService();
			mBound = true;
			mService.setOnDownLoadListener(new OnDownLoadListener(){
			
				@Override
				public void getDownloadProgressInfo(
						int downloadProgress,int fileSize, AppItem item) {
					// Converts bytes into a sweep in degrees; multiplying first keeps integer
					// precision. Example: 512 of 1024 gives 512*360/1024 = 180.
					int progr = downloadProgress*360/fileSize;
					item.setDownLoadProgress(progr);
				}
				
				@Override
				public void apkDownloadSuccess(File mDownloadedFile, AppItem item) {
					item.mAppDataItem.getPkg();
					item.showFlagLogo();
					// NEW_TASK is set because mContext need not be an Activity; any failure to
					// open the installer is ignored.
					Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(mDownloadedFile), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try{
                    	mContext.startActivity(intent);
                    }
                    catch (Exception e){
                    } 
				}
				
				@Override
				public void apkDownloadStart(AppItem item) {
					item.mAppDataItem.getPkg();
					item.showDownloadProgress();
				}
	
				@Override
				public void apkDownloadFinish(final AppItem item) {
					item.hideDownloadProgress();
					final String pkgName = item.mAppDataItem.getPkg();
					if (mContext != null && mContext.getApplicationContext() != null){
						final Context context = mContext.getApplicationContext();
						// Status 1 marks the item as awaiting install verification until the
						// delayed check runs.
						item.mAppDataItem.setAppStatus(1);//正在验证是否安装成功
						// The Handler posts to the Looper of the thread that delivers this
						// callback.
						final Handler artHandler = new Handler();
						artHandler.postDelayed(new Runnable(){
							@Override
							public void run(){
								// After the delay, the item gets status 2 if the package is
								// installed or its APK still exists on disk; otherwise it stays at
								// 1.
								boolean isAppInstalled = RecommendAppUtils.this.appInstalledOrNot(context,pkgName);
								if (isAppInstalled){
									item.mAppDataItem.setAppStatus(2);
								}else {
									if (RecommendAppUtils.this.appDownedOrNot(item.mAppDataItem)){
										item.mAppDataItem.setAppStatus(2);
									}
									else{
										item.mAppDataItem.setAppStatus(1);
									}
								}
							}
						},DELAY_MILLIS);
					}
				}

				@Override
				public void apkDownloadFailure(AppItem item) {
					item.mAppDataItem.getPkg();
					if (mContext != null){
						Toast.makeText(mContext, mService.getString(R.string.downloadfailure), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Called only when the service connection is lost unexpectedly; clearing mBound stops
			// new downloads from being requested.
			mBound = false;	
		} 
	};
	
	/**
	 * startService keeps the service alive independent of this binding; bindService delivers
	 * onServiceConnected later.
	 */
	public void startService(Context context){
		Intent intent = new Intent(context, UpdateService.class);
		context.startService(intent);
		context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Does nothing unless bound. The listener is detached first so service callbacks no longer
	 * reach this instance's items.
	 */
	public void unbindService(Context context){
		if (mBound && context != null){
			mService.setOnDownLoadListener(null);
			context.unbindService(mConnection);
			mBound = false;
		}
	}
	
	/**
	 * True when PackageManager knows item's package. A missing package prints a stack trace and
	 * gives false.
	 */
	public boolean isAppInstalled(AppDataItem item) {
		PackageInfo packageInfo = null;

		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(
					item.getPkg(), 0);

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Same check as isAppInstalled but with the given context and no logging; any
	 * NameNotFoundException means not installed.
	 */
	public boolean appInstalledOrNot(Context context,String uri) {
		  PackageManager pm = context.getPackageManager();
		  boolean app_installed = false;
		  try{
			  pm.getPackageInfo(uri,PackageManager.GET_ACTIVITIES);
			  app_installed = true;
		  }
		  catch(NameNotFoundException e ) {
			app_installed = false;  
		  }
		  return app_installed;
	  }
	
	/**
	 * True only when the package is not installed and "<pkg>1.apk" exists in the recmdapk folder.
	 */
	public boolean appDownedOrNot(AppDataItem item){
		boolean appIsDowned = false;
		if (!appInstalledOrNot(mContext,item.getPkg())){
			String mDownloadedFileName = item.getPkg() + "1.apk";
			File file = OmniStorage.getPublicStorageFile(APK_FOLDER_NAME, mDownloadedFileName, mContext);
			if(file.exists()){
				appIsDowned = true;
			}
		}
		return appIsDowned;
	}
	
	/**
	 * If the app is installed, this hides progress, launches the app and logs
	 * "recmd_open_installed_app". Otherwise, and only while bound, a missing APK or status 0 leads
	 * here: status 1 starts a download and sets 0; any other status shows a "downloading" toast
	 * and resets it to 1 unless it is 0. Example: status 2 with the APK deleted shows the toast
	 * and sets 1, so the next tap starts a download. An existing APK with a non-zero status opens
	 * the installer.
	 */
	public void installAppOrOpenIt(final AppItem item){
		String pkg = item.mAppDataItem.getPkg();
		boolean iai = appInstalledOrNot(mContext,pkg);
		if (!iai){
			if (mBound){
				String mDownloadedFileName = pkg
						+ "1.apk";
				File mDownloadedFile = OmniStorage.getPublicStorageFile(APK_FOLDER_NAME, mDownloadedFileName, mContext);
				if (!mDownloadedFile.exists()|| item.mAppDataItem.getAppStatus() == 0){//本地没有安装包或正在下载中
					if (item.mAppDataItem.getAppStatus() == 1){
						mService.startDownloadApk(item);
						item.mAppDataItem.setAppStatus(0);
					}
					else{
						Toast.makeText(mContext, mService.getString(R.string.txt_apk_is_downloading), Toast.LENGTH_SHORT).show();
						if (item.mAppDataItem.getAppStatus() != 0)
							item.mAppDataItem.setAppStatus(1);
					}
				}
				else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(mDownloadedFile), "application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						mContext.startActivity(intent);
					} catch (Exception e1) {}
				}
			}
		}
		else{
			item.hideDownloadProgress();
			openApp(iai, item.mAppDataItem);
			MobclickAgent.onEvent(mContext, "recmd_open_installed_app", pkg);
		}
	}
	
	/**
	 * With iai true, the package's launch intent is started and any exception, such as having no
	 * launcher intent, is swallowed; with false, only a toast is shown.
	 */
	public void openApp(final boolean iai,final AppDataItem item){
		if (iai) {
			try {
				PackageManager packageManager = mContext.getPackageManager();
				Intent intent = packageManager.getLaunchIntentForPackage(item
						.getPkg());
				mContext.startActivity(intent);
			} catch (Exception e) {
			}
		} else {
			Toast.makeText(mContext.getApplicationContext(),
					mContext.getResources().getString(R.string.app_downloading),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Callbacks that UpdateService invokes on the listener set in onServiceConnected.
	 */
	public interface OnDownLoadListener {
		public void getDownloadProgressInfo(
				int downloadProgress, int fileSize,AppItem item);

		public void apkDownloadSuccess(File mDownloadedFile,AppItem item);

		public void apkDownloadFinish(AppItem item);
		
		public void apkDownloadFailure(AppItem item);
		
		public void apkDownloadStart(AppItem item);
	}
}
