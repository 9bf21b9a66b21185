/*
 * Stand-in for the player library's base player activity, which cannot be had here. It plays
 * the stream (or a downloaded file) in an android.widget.VideoView and turns the view's events
 * into the callbacks that the app's players implement.
 */
package com.lovesport.fitCommon;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.Locale;
import java.util.Map;

public abstract class NewPlayerActivity extends Activity {

	public static final String STREAM_TITLE = "com.wukongtv.player.stream_title";
	public static final String STREAM_API = "com.wukongtv.player.stream_api";
	public static final String TX_URL = "com.wukongtv.player.tx_url";
	public static final String LOCAL_PATH = "com.wukongtv.player.localPath";
	public static final String CALORIE = "com.wukongtc.player.calorie";

	protected PlayerVideoView mVideoView;
	private Map<String, String> mContent;
	private final Handler mTicker = new Handler(Looper.getMainLooper());
	private long mWatchedMillis;
	private long mLastTick;

	public abstract void initContent(ViewGroup viewGroup);

	/** Called once a second while the screen runs. */
	public abstract void handler();

	public abstract void onVideoStart();

	public abstract void onVideoPause();

	public abstract void onVideoCompletion();

	public abstract void onVideoPlayError();

	public abstract void onVideoBufferStart();

	public abstract void onVideoBufferEnd();

	public void setItemContent(Map<String, String> content) {
		mContent = content;
	}

	public void initView() {
		FrameLayout frame = new FrameLayout(this);
		mVideoView = new PlayerVideoView(this);
		frame.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		frame.addView(mVideoView.mPauseMark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(frame);
		initContent(frame);

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				onVideoStart();
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				countWatchTime();
				onVideoCompletion();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				onVideoPlayError();
				return true;
			}
		});
		mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					onVideoBufferStart();
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					onVideoBufferEnd();
				}
				return false;
			}
		});

		String localPath = mContent.get(LOCAL_PATH);
		if (localPath != null) {
			mVideoView.setVideoPath(localPath);
		} else {
			mVideoView.setVideoURI(Uri.parse(mContent.get(STREAM_API)));
		}
		mVideoView.start();
		mLastTick = SystemClock.uptimeMillis();
		mTicker.postDelayed(mTick, 1000);
	}

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			countWatchTime();
			handler();
			mTicker.postDelayed(this, 1000);
		}
	};

	private void countWatchTime() {
		long now = SystemClock.uptimeMillis();
		if (mVideoView.isPlaying()) {
			mWatchedMillis += now - mLastTick;
		}
		mLastTick = now;
	}

	/** Switches to the downloaded file and goes on from the current position. */
	public void playLocalVideo(String path) {
		int position = mVideoView.getCurrentPosition();
		mVideoView.setVideoPath(path);
		mVideoView.seekTo(position);
		mVideoView.start();
	}

	/** Milliseconds played so far on this screen. */
	public long getTotalWatchTime() {
		return mWatchedMillis;
	}

	/**
	 * Calories burnt so far: the calorie value (per minute) times the minutes watched, with two
	 * decimals; "" when the video has no calorie value.
	 */
	public String getCurrentCalorie() {
		try {
			double perMinute = Double.parseDouble(mContent.get(CALORIE));
			return String.format(Locale.US, "%.2f", perMinute * mWatchedMillis / 60000.0);
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mVideoView != null && mVideoView.isPlaying()
				&& (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
						|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
			countWatchTime();
			mVideoView.pause();
			mVideoView.mPauseMark.setVisibility(View.VISIBLE);
			mVideoView.mController.show(0);
			onVideoPause();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		mTicker.removeCallbacks(mTick);
		super.onDestroy();
	}

	/** The player's video view, with the pause mark and the media controller that it shows. */
	public class PlayerVideoView extends VideoView {
		final ImageView mPauseMark;
		final MediaController mController;

		public PlayerVideoView(Context context) {
			super(context);
			mPauseMark = new ImageView(context);
			mPauseMark.setImageResource(android.R.drawable.ic_media_pause);
			mPauseMark.setVisibility(View.GONE);
			mController = new MediaController(context);
			setMediaController(mController);
		}

		/** Hides the pause mark and plays on. */
		public void dissPauseButton() {
			mPauseMark.setVisibility(View.GONE);
			playOn();
		}

		/** Hides the media controller and plays on. */
		public void dissMediaController() {
			mController.hide();
			playOn();
		}

		/** Starts a paused video again; watch time counts from now. */
		private void playOn() {
			if (!isPlaying()) {
				mLastTick = SystemClock.uptimeMillis();
				start();
			}
		}
	}
}
