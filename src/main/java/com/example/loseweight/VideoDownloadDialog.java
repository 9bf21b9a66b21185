/*
 * Builds the whole prompt in its constructor. In stopped mode it shows the no-space text and
 * removes the OK button. Otherwise OK dismisses the dialog and passes the stored list, index and
 * page number to DownloadVideoUtils.isDownloadOrOpenVideo.
 */
package com.example.loseweight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.loseweight.JavaBean.DataItem;
import com.example.loseweight.utils.DownloadVideoUtils;

import java.util.ArrayList;

//视频下载提示对话框：缓冲过久时提供下载；下载无法继续时说明原因
public class VideoDownloadDialog extends Dialog {

	private Context mContext;
	private ArrayList<DataItem> mItems;
	private int mIndex;
	/**
	 * mScreenNo and mIndex are kept only to hand them unchanged to DownloadVideoUtils when OK is
	 * pressed.
	 */
	private int mScreenNo;

	/**
	 * @param isStopped true when the download can't go on (not enough space), false to offer it
	 */
	public VideoDownloadDialog(Context context, boolean isStopped, boolean isAuto,
			ArrayList<DataItem> items, int index, int screenNo) {
		super(context, R.style.quit);
		mContext = context;
		mItems = items;
		mIndex = index;
		mScreenNo = screenNo;
		setContentView(R.layout.videodownloaddialog);
		TextView prompt = (TextView) findViewById(R.id.download_prompt);
		Button ok = (Button) findViewById(R.id.download_ok);
		if (isStopped) {
			prompt.setText(R.string.download_no_space);
			// GONE rather than INVISIBLE, so the button takes no space in the layout.
			ok.setVisibility(View.GONE);
		} else {
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					DownloadVideoUtils.getInstance(mContext).isDownloadOrOpenVideo(mIndex,
							mScreenNo, mItems);
				}
			});
			// Giving OK focus lets a single remote press act on it. In the stopped branch, nothing
			// is focused here.
			ok.requestFocus();
		}
	}
}
