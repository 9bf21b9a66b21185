/*
 * Plays one workout video chosen from a list passed in the launching intent, on top of the
 * NewPlayerActivity base, and lays buffering, target and download prompts over it. onCreate picks
 * the item at position mScreenNo * 4 + mIndex and hands its stream fields to setItemContent,
 * adding a local file path when the video is already downloaded; it also notes whether this is the
 * day's first play. The handler() hook drives most runtime state: it shows the target panel in the
 * last 30 seconds, counts buffering calls to offer a download, and switches to the local file once
 * the item's status becomes 0. On completion, watch time is added to shared preferences, then the
 * activity shows a punch-card dialog, finishes, or opens the recommend-app screen, whose OK result
 * also finishes it.
 */
package com.example.loseweight;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.loseweight.JavaBean.AppDataItem;
import com.example.loseweight.JavaBean.DataItem;
import com.example.loseweight.utils.DownloadVideoUtils;
import com.example.loseweight.utils.QudaoUtils;
import com.lovesport.fitCommon.NewPlayerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlayerActivity2 extends NewPlayerActivity implements Constant{
    /**
     * Replaced in onCreate by the intent extra, which may be null, in which case the activity
     * finishes. Items are addressed as mScreenNo * 4 + mIndex, so screen 2 with index 1 selects
     * item 9.
     */
    private ArrayList<DataItem> mItems = new ArrayList<DataItem>();
    private DataItem mItem;
    private int mIndex;
    private int mScreenNo;
    /**
     * When true, completion finishes directly and never opens the recommend screen.
     */
    private boolean mNotRecmdMark;

    /**
     * Only one of these two lists is sent, chosen in downapp by the channel check.
     */
    private ArrayList<AppDataItem> mShafaQuitAppItems = new ArrayList<AppDataItem>();
    private ArrayList<AppDataItem> mRecmdQuitAppItems = new ArrayList<AppDataItem>();
    private SharedPreferences mSharedPreferences;
    private boolean isTodayFirstPlayVideo = false;
    /**
     * Overwritten in onCreate from online config; only a value equal to "on" after trimming and
     * lower-casing enables the recommend screen.
     */
    private String RECMD_SWITCH = "off";
    /**
     * 当前视频的target规定
     */
    private String mTarget;
    /**
     * 用于显示buffer动画
     */
    private View mBufferingIcon;
    private ImageView mBufferingSpin;
    /**
     * 用于处理缓冲画面
     */
    private boolean mBufferingShowing = false;
    /**
     * 计算缓冲时长
     */
    private int bufferingIndex = 0;
    /**
     * 该集视频时候已经下载,如果下载,将控位权利交给本地播放
     */
    private boolean isPlaylocalVideo = false;
    /**
     * 放视频下方的视频下载提示Dialog
     */
    private boolean isDialogShowing = false;
    private VideoDownloadDialog mDownloadDialog;
    /**
     * target界面
     */
    private boolean hasTarget = false;
    private RelativeLayout mRlTarget;
    private TextView mTvTarget;
    /**
     * 异步处理消息
     */
    public static final int MSG_NOTIFICATION_TIME = 295;
    /**
     * Delay in milliseconds (40 s) before the download dialog is dismissed automatically.
     */
    public static final int MSG_DELAY_TIME = 40000;


    /**
     * 本地视频文件路径
     */
    private String downloadFile;

    private Handler mDelayedHandler;
    private DownloadVideoUtils mDownloadVideoUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = getSharedPreferences("PlaySharedPreferences", MODE_PRIVATE);
        long playVideoTime = mSharedPreferences.getLong(TODAY_FIRST_PLAYVIDEO_TIME, 0);
        // A missing timestamp defaults to 0, which is never today, so the first launch counts as
        // the day's first play. Storing the current time means later launches on the same day do
        // not count.
        if (DateUtils.isToday(playVideoTime)) {//判断今天是否第一次播放视频
            isTodayFirstPlayVideo = false;
        } else {
            isTodayFirstPlayVideo = true;
            playVideoTime = System.currentTimeMillis();
            mSharedPreferences.edit().putLong(TODAY_FIRST_PLAYVIDEO_TIME, playVideoTime).apply();
        }
        Intent intent = getIntent();
        mItems = intent.getParcelableArrayListExtra(VIDEOLISTS);//视频及不同时长信息
        mIndex = intent.getIntExtra(INDEX, 0);//当前点击视频在该类型下的位置
        mScreenNo = intent.getIntExtra(SCREEN_NO, 0);//当前页面的位置
        mNotRecmdMark = intent.getBooleanExtra(NOT_RECMD, false);//是否拦截推荐应用
        mShafaQuitAppItems = intent.getParcelableArrayListExtra(SHAFA_QUIT_APPITEMS);//沙发渠道退出推荐应用
        mRecmdQuitAppItems = intent.getParcelableArrayListExtra(RECMD_QUIT_APPITEMS);//退出推荐应用
        boolean isDownloaded = intent.getBooleanExtra(IS_DOWNLOADED, false);//是否已下载到本地
        RECMD_SWITCH = MobclickAgent.getConfigParams(this, RECMD_SWITCH_STRING);
        mDownloadVideoUtils = DownloadVideoUtils.getInstance(this);
        mSharedPreferences = getSharedPreferences("PlaySharedPreferences", MODE_PRIVATE);
        Map<String, String> maps = new HashMap<String, String>();
        if (mItems != null) {
            // Uses the same four-per-screen index as initContent; both must agree on the layout.
            mItem = mItems.get(mScreenNo * 4 + mIndex);
            maps.put("com.wukongtv.player.stream_title", mItem.getName());
            maps.put("com.wukongtv.player.stream_api", mItem.getApi());
            maps.put("com.wukongtc.player.calorie", mItem.getKey());
            maps.put("com.wukongtv.player.tx_url", mItem.getTxurl());
            if (isDownloaded) {
                // The local file is looked up by the hash code of the item's name, the same key
                // handler() uses when switching to local playback.
                downloadFile = DownloadVideoUtils.getInstance(this).getVideoFilePath(mItem.getName().hashCode());
                maps.put("com.wukongtv.player.localPath", downloadFile);
                setItemContent(maps);
                // Setting this flag stops handler() from offering a download or switching sources
                // again.
                isPlaylocalVideo = true;
            } else {
                setItemContent(maps);
            }
            mTarget = mItem.getTarget();
            initView();
            showBufferingAnimation(true);
            MobclickAgent.onEvent(this, "drama", mItem.getName());//统计点播量
        } else {
            finish();
        }
        // Its only job is to close the download dialog when the delayed MSG_NOTIFICATION_TIME
        // message arrives; onDestroy removes any pending one.
        mDelayedHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_NOTIFICATION_TIME) {
                    if (mDownloadDialog != null)
                        mDownloadDialog.dismiss();
                }
            }
        };
    }

    @Override
    public void initContent(ViewGroup viewGroup) {
        View v = View.inflate(this, R.layout.activity_player, null);
        mBufferingIcon = v.findViewById(R.id.buffering);
        mBufferingSpin = (ImageView) v.findViewById(R.id.buffering_spin);
        ImageView shopPic = (ImageView) v.findViewById(R.id.shoppic);
        // The product image is loaded only when the item has a non-empty picture URL; otherwise
        // the view keeps its layout default.
        if (!TextUtils.isEmpty(mItems.get(mScreenNo * 4 + mIndex).getShopPic())) {
            ImageLoader.getInstance().displayImage(mItems.get(mScreenNo * 4 + mIndex).getShopPic(), shopPic);
        }
        mRlTarget = (RelativeLayout) v.findViewById(R.id.rl_target);
        mTvTarget = (TextView) v.findViewById(R.id.tv_player_target);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewGroup.addView(v, params);
    }

    @Override
    public void handler() {
        /**
         * 距结束30秒时展示Target界面
         */
        if (mVideoView != null) {
            int duration = mVideoView.getDuration();
            int position = mVideoView.getCurrentPosition();
            // duration > 0 skips streams whose length is not yet known. Example: duration 600000
            // and position 571000 leave 29000 ms, within 30000, so the panel shows; hasTarget
            // keeps it to one showing.
            if (!hasTarget && (duration > 0 && (duration - position) <= 30000)) {
                disPlayTarget(position);
                hasTarget = true;
            }
        }
        /**
         * 缓冲计数达到20时弹出下载提示dialog
         */
        if (mBufferingShowing) {
            bufferingIndex++;
        }
        // Requires status 2 and streaming playback; isDialogShowing and the exact count of 20 keep
        // the prompt to a single appearance.
        if (bufferingIndex == 20 && mItem.getVideoStatus() == 2 && !isPlaylocalVideo && !isDialogShowing) {
            isDialogShowing = true;
            mDownloadDialog = new VideoDownloadDialog(PlayerActivity2.this, false, false, mItems, mIndex, mScreenNo);
            mDownloadDialog.show();
            mDelayedHandler.sendEmptyMessageDelayed(MSG_NOTIFICATION_TIME, MSG_DELAY_TIME);
        }
        /**
         * 根据下载状态切换为本地播放
         */
        if (mItem.getVideoStatus() == 0 && !isPlaylocalVideo) {
            downloadFile = DownloadVideoUtils.getInstance(this).getVideoFilePath(mItem.getName().hashCode());
            playLocalVideo(downloadFile);
            isPlaylocalVideo = true;
            showBufferingAnimation(false);
            Toast.makeText(this, getString(R.string.play_local_video), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onVideoPause() {
        // No pause dialog is shown while the activity is closing; continuing hides the base
        // player's pause button and controller.
        if (!isFinishing()) {
            PauseDialog dialog = new PauseDialog(this, R.style.pause);
            dialog.setCallBack(new PauseDialog.PauseDialogCallBack() {

                @Override
                public void other() {

                }

                @Override
                public void continuePlay() {
                    mVideoView.dissPauseButton();
                    mVideoView.dissMediaController();

                }
            });
            dialog.show();
        }

    }

    @Override
    public void onVideoCompletion() {
        long watchTime = 0;
        recordWatchTime();
        //今天第一次播放且尚未打卡时，弹出打卡dialog
        if (!isFinishing() && isTodayFirstPlayVideo && !mSharedPreferences.getBoolean("punched", false)) {
            if (getTotalWatchTime() > 0)
                watchTime = getTotalWatchTime();
            // Watch time is in milliseconds and integer-divided to minutes, so 150000 ms is shown
            // as 2.
            PunchCardDialog punchCardDialog = new PunchCardDialog(this, R.style.quit, watchTime / 60 / 1000);
            punchCardDialog.setPunchCardDialogCallBack(new PunchCardDialog.PunchCardDialogCallBack() {
                @Override
                public void onQuit() {
                    finish();
                }
            });
            punchCardDialog.show();
        }

        //应用推荐开启时，退出弹出推荐dialog。关闭则直接退出
        else if (mNotRecmdMark || !RECMD_SWITCH.toLowerCase().trim().equals("on")) {
            // The switch text is trimmed and lower-cased first, so " ON " also enables
            // recommendations.
            finish();
        } else {
            downapp();
        }
    }

    @Override
    public void onVideoPlayError() {
        // The error dialog's callback closes the player; while finishing, no dialog is shown.
        if (!isFinishing()) {
            ErrorDialog errorDialog = new ErrorDialog(this, R.style.error);
            errorDialog.setCallBack(new ErrorDialog.CallBack() {
                @Override
                public void setActivityCallBack() {
                    finish();
                }
            });
            errorDialog.show();
        }

    }

    @Override
    public void onVideoBufferStart() {
        showBufferingAnimation(true);
    }

    @Override
    public void onVideoBufferEnd() {
        showBufferingAnimation(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //启动下载服务
        mDownloadVideoUtils = DownloadVideoUtils.getInstance(this);
        if (mDownloadVideoUtils != null)
            mDownloadVideoUtils.startService(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //解绑下载服务
        if (mDownloadVideoUtils != null) {
            mDownloadVideoUtils.unbindService(this);
            mDownloadVideoUtils = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The download offer closes with the player, and its timed close is dropped.
        mDelayedHandler.removeMessages(MSG_NOTIFICATION_TIME);
        if (mDownloadDialog != null)
            mDownloadDialog.dismiss();
    }


    /**
     * mBufferingShowing gates the counter in handler(); the spinner background must be an
     * AnimationDrawable or the cast fails.
     */
    private void showBufferingAnimation(boolean show) {
        if (show) {
            mBufferingShowing = true;
            mBufferingIcon.setVisibility(View.VISIBLE);
            AnimationDrawable anim = (AnimationDrawable) mBufferingSpin.getBackground();
            anim.start();
        } else {
            mBufferingShowing = false;
            mBufferingSpin.clearAnimation();
            mBufferingIcon.setVisibility(View.GONE);
        }
    }

    private void disPlayTarget(int position) {
        mRlTarget.setVisibility(View.VISIBLE);
        // Converts milliseconds to whole minutes, e.g. 571000 becomes 9.
        int playTime = position / 1000 / 60;
        // Falls back to "0.00" when the base player reports no calorie value yet.
        String hasLoseCalorie = TextUtils.isEmpty(getCurrentCalorie()) ? "0.00" : getCurrentCalorie();
        mTvTarget.setText(Html.fromHtml((getResources().getString(R.string.msg13) + mTarget
                + getResources().getString(R.string.msg14) + playTime
                + getResources().getString(R.string.msg15) + hasLoseCalorie
                + getResources().getString(R.string.msg16))));
        // Slides the panel in from 600 px to the left over one second; fill-after keeps it at its
        // final place.
        TranslateAnimation ta = new TranslateAnimation(-600, 0, 0, 0);
        ta.setDuration(1000);
        ta.setFillAfter(true);
        mRlTarget.startAnimation(ta);
    }

    /**
     * Opens the recommend screen with request code 0, which onActivityResult checks.
     */
    public void downapp() {
        String umeng = QudaoUtils.getUmengValue(this);
        MobclickAgent.onEvent(this, "dialog");
        Intent intent = new Intent(this, RecommendAppDialog.class);
        intent.putExtra(RECMD, QUIT);
        if (QudaoUtils.getIsAnotherJson(umeng)) {//按渠道使用沙发推荐列表
            intent.putParcelableArrayListExtra(RECMDARRAYLIST, mShafaQuitAppItems);
        } else {//否则使用默认推荐列表
            intent.putParcelableArrayListExtra(RECMDARRAYLIST, mRecmdQuitAppItems);
        }
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the recommend screen closes the player; other results leave it
        // open.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Watch time is recorded on back press as well as on completion; only the time not yet
        // recorded is added.
        recordWatchTime();
    }

    // 已计入 total_watch_time 的秒数
    private long mRecordedSeconds = 0;

    // 累计记录观看时间
    private void recordWatchTime() {
        long seconds = getTotalWatchTime() / 1000;
        // Adds only the seconds gained since the last call. Example: stored 1000, first call at 90
        // s gives 1000 + 90 - 0 = 1090; a second call at 120 s gives 1090 + 120 - 90 = 1120.
        long totalWatchtime =
                mSharedPreferences.getLong("total_watch_time", 0) + seconds - mRecordedSeconds;
        mRecordedSeconds = seconds;
        mSharedPreferences.edit().putLong("total_watch_time", totalWatchtime).apply();
        //视频线上播放统计相关
        MobclickAgent.onEvent(this, mItem.getUrl(), mItem.getName() + String.valueOf(getTotalWatchTime() / 1000 / 60));
    }
}
