/*
 * Singleton helper that starts and binds DownloadVideoService, finds a video's direct download
 * address, and keeps each DataItem's status in step with download events. Items sit four per page,
 * so page p and slot s map to index p*4+s in the shared list. isDownloadOrOpenVideo acts only on
 * status 2: it sets 1 and runs FetchStreamTask, which fetches a JSON array from the item's
 * address, stores its first entry as the new address and passes the item to the bound service. The
 * listener set on connect writes status 0 on success and 2 on failure or when the dialog is shown.
 */
package com.example.loseweight.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.StatFs;
import android.widget.Toast;

import com.example.loseweight.Constant;
import com.example.loseweight.JavaBean.DataItem;
import com.example.loseweight.R;
import com.example.loseweight.VideoDownloadDialog;
import com.example.loseweight.service.DownloadVideoService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class DownloadVideoUtils implements Constant {

	private static DownloadVideoUtils mDownloadVideoUtils;
	/**
	 * Static and replaced on each getInstance call, so listener toasts, file lookups and the task
	 * all use the context passed most recently.
	 */
	private static Context mContext;
	private DownloadVideoUtils() {

	}

	/**
	 * Not synchronized; the single instance is created on the first call.
	 */
	public static DownloadVideoUtils getInstance(Context c) {
		if (mDownloadVideoUtils == null) {
			mDownloadVideoUtils = new DownloadVideoUtils();
		}
		mContext = c;
		return mDownloadVideoUtils;
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			DownloadVideoService.LocalBinder binder = (DownloadVideoService.LocalBinder) service;
			mService = binder.getService();
			mBound = true;

			mService.setOnDownLoadListener(new OnDownLoadListener() {
				// Per-listener state: isShowing lets the dialog be shown at most once, and once
				// the progress path clears isDownloading, failures no longer toast or change
				// status.
				boolean isDownloading = true;
				boolean isShowing = false;
				@Override
				public void videoDownloadSuccess(File filepath,
						ArrayList<DataItem> items, int currentPage, int position) {
					// Success sets status 0 on the item at page*4+slot; e.g. page 2, slot 1 is
					// index 9.
					items.get(currentPage * 4 + position).setVideoStatus(
							0);
					
					MobclickAgent.onEvent(mContext, "downloadVideoSuccess"+(currentPage*4+position));
				}

				@Override
				public void videoDownloadStart(ArrayList<DataItem> items,
						int currentPage, int position) {
					MobclickAgent.onEvent(mContext, "startDownloadVideo"+(currentPage*4+position));
				}

				@Override
				public void videoDownloadFailure(ArrayList<DataItem> items,
						int currentPage, int position) {
					if (isDownloading) {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.downloadvideofailure),
								Toast.LENGTH_LONG).show();

						items.get(
								currentPage * 4 + position)
								.setVideoStatus(2);
					}
					

					MobclickAgent.onEvent(mContext, "downloadVideoFailure"+(currentPage*4+position));
				}

				@Override
				public void getDownloadProgressInfo(int bytesWritten,
						int totalSize, ArrayList<DataItem> items,
						int currentPage, int position, boolean isdownloading) {

					// When the service reports that it is no longer downloading, a dialog is shown
					// once and the status goes back to 2; any error raised here is ignored.
					if (!isdownloading && !isShowing) {
						try {
							VideoDownloadDialog videoDownloadDialog = new VideoDownloadDialog(
									mContext, true, false, items, position,
									currentPage);
							videoDownloadDialog.show();
							isDownloading = isdownloading;
							isShowing = true;
							items.get(currentPage * 4 + position)
									.setVideoStatus(2);
						} catch (Exception e){}
						

					}

				}

				@Override
				public void videoDownloadFinish() {

				}
			});
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {

			mBound = false;
		}
	};

	private DownloadVideoService mService;
	private boolean mBound;

	/**
	 * startService runs before bindService so the service keeps running after an unbind; binding
	 * is skipped while bound, and mBound turns true only when onServiceConnected runs.
	 */
	public void startService(Context context) {
		Intent i = new Intent(context, DownloadVideoService.class);
		context.startService(i);
		if (!mBound) {
			try {
				context.bindService(i, mConnection, Context.BIND_AUTO_CREATE);
			} catch (Exception e){}
			
		}
	}

	public void unbindService(Context context) {
		// mBound is cleared here as well as on disconnect, so a later startService binds again.
		if (mBound && context != null) {
			try {
				context.unbindService(mConnection);
				mBound = false;
			} catch (Exception e){}
			
		}
	}

	public boolean isVideoDownloaded(int itemId) {
		// Looks for <itemId>.mp4 in VIDEO_FOLDER_NAME under the storage OmniStorage picks, using
		// the static context, so getInstance must have run first.
		File file = OmniStorage.getPublicStorageFile(VIDEO_FOLDER_NAME,
				itemId + ".mp4", mContext);
		return file.exists();
	}

	public String getVideoFilePath(int itemId) {
		File file = OmniStorage.getPublicStorageFile(VIDEO_FOLDER_NAME,
				itemId + ".mp4", mContext);
		if (file.exists())
			return file.getAbsolutePath();
		return null;
	}

	/**
	 * 
	 * @param file
	 * @return 剩余大小 单位byte
	 */
	@SuppressWarnings("deprecation")
	public static long getMemorySpace(final File file) {

		StatFs statFs = new StatFs(file.getAbsolutePath());
		// Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes give
		// 4096000; both are longs, so the product is not limited to int range.
		long blocSize = statFs.getBlockSize();
		long availaBlock = statFs.getAvailableBlocks();
		return availaBlock * blocSize;
	}


	public void isDownloadOrOpenVideo(int position,  int currentPage, ArrayList<DataItem> items) {

		// An index past the end of the list leaves status -1, which matches no case, so nothing
		// happens.
		int status = -1;
		if (items.size() > currentPage * 4 +position)
			status = items.get(currentPage * 4	+ position)
		.getVideoStatus();

		switch (status) {
		case 2:
			// Status 1 is set before the task starts, so a repeat call while the address is
			// fetched finds 1 and does nothing.
			items.get(currentPage * 4 + position).setVideoStatus(1);

			new FetchStreamTask(items, currentPage,
					position).execute(new ArrayList[]{});
			break;
		}
	}
	
	class FetchStreamTask extends AsyncTask<ArrayList, Void, ArrayList<DataItem>> {
		private ArrayList<DataItem> mItems;
		String result = null;
		private int mScreenNo;
		private int mIndex;
		private int mPosition;
		public FetchStreamTask(ArrayList<DataItem> items, int screenNo, int index) {
			mItems = items;
			mScreenNo = screenNo;
			mIndex = index;
			// The flat list index comes from page and slot; mScreenNo and mIndex are passed
			// unchanged to the service.
			mPosition = screenNo*4 + index;
		}
		@Override
		protected ArrayList<DataItem> doInBackground(ArrayList... params) {
			// With a null address json stays null, parsing then fails, and the catch leaves the
			// stored address as it was.
			String json = null;
			if (mItems.size() > mPosition) {
				String downloadUrl = mItems.get(mPosition).getDownloadUrl();	
				if (downloadUrl != null)
				json = SimpleHttpClient.get(downloadUrl);
				try {
					JSONArray array = new JSONArray(json);

					int len = array.length();
					// An empty answer keeps the address to look up, so the download can be tried again.
					if (len > 0) {
						result =array.get(0).toString();
						mItems.get(mPosition).setDownloadUrl(result);
					}
				} catch (Exception e) {

				} 
			}
			return mItems;
		}
		
		@Override
		protected void onPostExecute(ArrayList<DataItem> result) {
			String downloadUrl = null;
			if (mItems.size() > mPosition) {
				downloadUrl = mItems.get(mPosition).getDownloadUrl();
			}
			
			// A null address, or one that still has the checked prefix and suffix, counts as not
			// found, and no download starts.
			if (downloadUrl == null || (downloadUrl.endsWith("&type=phone") && downloadUrl.startsWith("http://api.videoservice.example/"))) {
				Toast.makeText(mContext, "下载地址获取失败，请稍后重试~~", Toast.LENGTH_SHORT).show();
				// Back to not downloaded, so that the offer can start the download again.
				mItems.get(mPosition).setVideoStatus(2);
			} else {
				// If the service is not bound yet, the found address is stored but no download
				// starts and the status stays 1.
				if (mService != null)
					mService.startDownloadVideo(mItems,	mScreenNo,mIndex);
			}
		}
	}
	
	/**
	 * Callbacks the video service uses to report download stages; currentPage and position locate
	 * the item at currentPage*4+position.
	 */
	public interface OnDownLoadListener {
		public void videoDownloadSuccess(File filepath,
				ArrayList<DataItem> items, int currentPage, int position);

		public void videoDownloadStart(ArrayList<DataItem> items,
				int currentPage, int position);

		public void videoDownloadFailure(ArrayList<DataItem> items,
				int currentPage, int position);

		public void getDownloadProgressInfo(int bytesWritten, int totalSize,
				ArrayList<DataItem> items, int currentPage, int position,
				boolean isdownloading);

		public void videoDownloadFinish();
	}

}
