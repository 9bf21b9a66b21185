/*
 * Pause overlay that tells a PauseDialogCallBack when playback should resume: the back key, or any
 * of four play or confirm keys, ends the pause and calls continuePlay.
 */
package com.example.loseweight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;

//一个自定义的对话框
public class PauseDialog extends Dialog {

	Context context;

	private PauseDialogCallBack pauseDialogCallBack;

	/**
	 * Must be called before the dialog gets back or confirm keys, because both handlers call the
	 * callback directly.
	 */
	public void setCallBack(PauseDialogCallBack callBack) {
		pauseDialogCallBack = callBack;
	}

	public interface PauseDialogCallBack {
		/**
		 * 恢复播放
		 */
		void continuePlay();

		/**
		 * 其他
		 */
		void other();
	}

	public PauseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		
		setContentView(R.layout.pausedialog);
	}

	public PauseDialog(Context context) {
		super(context);
		this.context = context;
		setContentView(R.layout.pausedialog);
	}

	@Override
	public void onBackPressed() {
		// The callback runs before the superclass closes the dialog.
		pauseDialogCallBack.continuePlay();
		super.onBackPressed();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

    /**
     * Headset hook, play/pause, D-pad center and Enter each log an analytics event, dismiss the
     * dialog and resume playback; every key is still passed to the superclass.
     */
    public boolean onKeyDown(int keyCode,KeyEvent event){

    	if(keyCode == KeyEvent.KEYCODE_HEADSETHOOK
    			|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
    			|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER
    			|| keyCode == KeyEvent.KEYCODE_ENTER){
    		MobclickAgent.onEvent(context, "pause_keycode_center");
			dismiss();
			pauseDialogCallBack.continuePlay();
		}
    	return super.onKeyDown(keyCode, event);
    }

}
