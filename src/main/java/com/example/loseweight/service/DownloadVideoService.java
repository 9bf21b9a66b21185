/*
 * Works as a bound service: clients get it through LocalBinder, set one OnDownLoadListener, then
 * call startDownloadVideo. That method fetches the item's downloadUrl with a shared
 * AsyncHttpClient and reports start, progress, success, failure and finish to the listener. If a
 * download's announced size is larger than the FILESPACE value kept in preferences, it is
 * cancelled during progress, and its file is deleted if success still arrives.
 */
package com.example.loseweight.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.example.loseweight.JavaBean.DataItem;
import com.example.loseweight.MainActivity;
import com.example.loseweight.utils.DownloadVideoUtils;
import com.example.loseweight.utils.OmniStorage;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Downloads a catalogue video to downloadedVideo/<name.hashCode()>.mp4 for offline play. The
 * download goes to a temporary file first, so a partial download never stands under that name.
 */
public class DownloadVideoService extends Service {

	/**
	 * Every bind returns the same binder, so clients in the same process can call getService() on
	 * it.
	 */
	private final IBinder mBinder = new LocalBinder();
	/**
	 * The client is static, so all instances share it and the 20-second timeout set below.
	 */
	private static AsyncHttpClient mClient = new AsyncHttpClient();
	/**
	 * There is one listener at a time; a later setOnDownLoadListener replaces it, and null
	 * silences the callbacks.
	 */
	private DownloadVideoUtils.OnDownLoadListener mOnDownLoadListener;

	public class LocalBinder extends Binder {
		public DownloadVideoService getService() {
			return DownloadVideoService.this;
		}
	}

	public void setOnDownLoadListener(DownloadVideoUtils.OnDownLoadListener listener) {
		mOnDownLoadListener = listener;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void startDownloadVideo(final ArrayList<DataItem> items, final int screenNo,
			final int index) {
		// Items are addressed by page and slot: screenNo 2 and index 1 pick list item 9.
		DataItem item = items.get(screenNo * 4 + index);
		// The file is named after the String hash of the video name; for example, a name hashing
		// to -12345 gives -12345.mp4. Two names with the same hash would share one file.
		String fileName = item.getName().hashCode() + ".mp4";
		final File desFile = OmniStorage.getPublicStorageFile(MainActivity.VIDEO_FOLDER_NAME,
				fileName, this);
		File downloadFile = OmniStorage.getPublicStorageFile(MainActivity.VIDEO_FOLDER_NAME,
				fileName + ".temp", this);
		// 存储空间由 MainActivity 记录
		final long fileSpace = getSharedPreferences("PlaySharedPreferences", MODE_PRIVATE)
				.getLong(MainActivity.FILESPACE, Long.MAX_VALUE);
		// The one-element array lets the anonymous handler read a handle that is assigned only
		// after the handler is built. A final local variable couldn't be assigned later.
		final RequestHandle[] handle = new RequestHandle[1];
		mClient.setTimeout(20000);
		handle[0] = mClient.get(item.getDownloadUrl(), new FileAsyncHttpResponseHandler(downloadFile) {
			// This flag goes false once the size check fails. After that, progress reports stop,
			// and onSuccess deletes the file instead of keeping it.
			boolean canGoOn = true;

			@Override
			public void onStart() {
				if (mOnDownLoadListener != null)
					mOnDownLoadListener.videoDownloadStart(items, screenNo, index);
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (!canGoOn)
					return;
				// totalSize is the length the response announces; for example, 500000000 against a
				// recorded 300000000 cancels the request. When no value is stored, Long.MAX_VALUE
				// means the check never trips.
				if (totalSize > fileSpace) {
					canGoOn = false;
					handle[0].cancel(true);
				}
				// The listener still hears the report that tripped the check, with canGoOn false,
				// so it can show the stop. Later reports return early.
				if (mOnDownLoadListener != null)
					mOnDownLoadListener.getDownloadProgressInfo(bytesWritten, totalSize, items,
							screenNo, index, canGoOn);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				if (!canGoOn) {
					file.delete();
					return;
				}
				file.renameTo(desFile);
				if (mOnDownLoadListener != null)
					mOnDownLoadListener.videoDownloadSuccess(desFile, items, screenNo, index);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				// A failed transfer deletes its partial temporary file before the listener is
				// told.
				file.delete();
				if (mOnDownLoadListener != null)
					mOnDownLoadListener.videoDownloadFailure(items, screenNo, index);
			}

			@Override
			public void onFinish() {
				// The library calls onFinish after success or failure, so the listener gets a
				// final signal either way.
				if (mOnDownLoadListener != null)
					mOnDownLoadListener.videoDownloadFinish();
			}
		});
	}
}
