/*
 * Shows a one-button error dialog. Closing it with that button or with Back runs the registered
 * callback, if one is set, so the caller can close its screen.
 */
package com.example.loseweight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

//播放出错时的对话框
public class ErrorDialog extends Dialog {

	public interface CallBack {
		/**
		 * 关闭播放界面
		 */
		void setActivityCallBack();
	}

	private CallBack mCallBack;

	public ErrorDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.errordialog);
		Button ok = (Button) findViewById(R.id.error_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// The callback is optional; without one, the button only dismisses the dialog.
				if (mCallBack != null) {
					mCallBack.setActivityCallBack();
				}
			}
		});
		// Focusing the button lets a single OK press on a remote act on it.
		ok.requestFocus();
	}

	public void setCallBack(CallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	public void onBackPressed() {
		// The default Back handling runs first; then the same callback as the button runs.
		super.onBackPressed();
		if (mCallBack != null) {
			mCallBack.setActivityCallBack();
		}
	}
}
