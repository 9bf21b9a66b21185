/*
 * Checks whether the package named by PKG_NAME is installed. startMoreTv then either sends it a
 * play request by broadcast or downloads its APK to external storage and opens the system
 * installer. The download runs on a worker thread in appSave, which reports to mHandler on the
 * dialog's thread. MSG_PROGRESS redraws the CanvasMoretv progress. MSG_DOWNOVER launches the
 * installer and dismisses the dialog. MSG_DOWNOUT shows a failure toast. mIsThreadRun stops a
 * second download from starting, and mIsDownload, cleared by the back key, lets the read loop stop
 * early.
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
import android.util.Log;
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

public class IQiYiDialog extends Dialog implements View.OnClickListener{


	Context context;
	public PlayerActivity2 mActivity;
	public TextView text;
	public LinearLayout mTextLayout;
	public LinearLayout mProgressLayout;
	public CanvasMoretv mCanvasMoretv;
	/**
	 * Set once in the themed constructor from the package lookup; it selects the startMoreTv
	 * branch.
	 */
	public boolean appinstall;
	private ImageView logoTwo ;
	private ImageView logo ;
	private TextView downloading ;
	public boolean mIsThreadRun = false;
	/**
	 * volatile because onBackPressed writes it on the UI thread while the worker's read loop reads
	 * it between chunks.
	 */
	public volatile boolean mIsDownload = false;
	/**
	 * Bytes written so far. It is written by the worker and read by the MSG_PROGRESS case to
	 * compute the fraction.
	 */
	public int mFileSizeNow;
	/**
	 * Taken from the response's Content-Length, which HttpEntity reports as negative when the
	 * length is unknown.
	 */
	public long mFileSize;
	public Thread mThread;

	static final String PKG_NAME="com.qiyi.video";
	static final String APP_URL="http://cdn.data.video.iqiyi.com/cdn/wukongyaokongqi/20140813/ecf231156a927f34ed5ad328dc8dd51d.apk";
	static final String FILE_NAME="ecf231156a927f34ed5ad328dc8dd51d.apk";
    /**
     * Both are milliseconds: 8 s to connect and 30 s of socket inactivity while reading.
     */
    static final int URL_CONNECTION_TIMEOUT = 8000;
    static final int URL_CONNECTION_READ_TIMEOUT = 30000;


	public IQiYiDialog(Context context) {
		super(context);
		this.context=context;
	}
	public IQiYiDialog(PlayerActivity2 playeractivity2,int theme) {
		super(playeractivity2,theme);
		mActivity=playeractivity2;
		
		setContentView(R.layout.moretvdialog);
		LinearLayout movie1=(LinearLayout) findViewById(R.id.movie1);
		LinearLayout movie2=(LinearLayout) findViewById(R.id.movie2);
		LinearLayout movie3=(LinearLayout) findViewById(R.id.movie3);
		ImageView i1=(ImageView) findViewById(R.id.i1);
		ImageView i2=(ImageView) findViewById(R.id.i2);
		ImageView i3=(ImageView) findViewById(R.id.i3);
		TextView t1=(TextView) findViewById(R.id.t1);
		TextView t2=(TextView) findViewById(R.id.t2);
		TextView t3=(TextView) findViewById(R.id.t3);
		text=(TextView) findViewById(R.id.text);
		logoTwo=(ImageView) findViewById(R.id.logotwo);
		logo=(ImageView) findViewById(R.id.logo);
		downloading=(TextView) findViewById(R.id.downloading);
		mTextLayout = (LinearLayout)findViewById(R.id.textlayout);
		mProgressLayout = (LinearLayout)findViewById(R.id.progresslayout);
		mCanvasMoretv=(CanvasMoretv)findViewById(R.id.progress);

		movie1.setOnClickListener(this);
		movie2.setOnClickListener(this);
		movie3.setOnClickListener(this);
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.displayer(new FadeInBitmapDisplayer(800))
		.showImageForEmptyUri(R.drawable.loadingholder)
		.showStubImage(R.drawable.loadingholder)
		.showImageOnFail(R.drawable.loadingholder)
		.cacheInMemory(false)
		.cacheOnDisc(false)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();
		logoTwo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.iqiyilogo));
		logo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.iqiyilogo));
		downloading.setText(getContext().getResources().getString(R.string.iqiyi_downloading_progress));
		
		// getPackageInfo throws NameNotFoundException when the package is absent, which leaves
		// packageInfo null and selects the download prompt text.
		PackageInfo packageInfo = null;
		try {
			packageInfo = mActivity.getPackageManager().getPackageInfo(PKG_NAME, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if (packageInfo == null) {
			appinstall = false;
			text.setText(R.string.moretv_download);
		}else {
			appinstall =  true;
		}

		movie1.requestFocus();
	}
	
	@Override
	public void onBackPressed() {
		// With the flag cleared, the worker breaks at its next chunk. The check after the loop
		// then sends no MSG_DOWNOVER, so the installer is not opened.
		mIsDownload = false;
		if (mActivity != null) mActivity.finish();
		super.onBackPressed();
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
	 * Three cases: nothing running and the package not installed starts a download; installed
	 * sends the play broadcast; otherwise a download is already under way and a toast says so.
	 */
	private void startMoreTv(String jsonstring){
		 	Log.v("MANDY","jsonString :"+jsonstring);
	    	MobclickAgent.onEvent(mActivity, "iqiyi_click");
		 
		 if(!mIsThreadRun && !appinstall){
			 mTextLayout.setVisibility(View.GONE);
			 mProgressLayout.setVisibility(View.VISIBLE);
			 mIsThreadRun = true;
			 // The network download must stay off the UI thread; the worker talks back only
			 // through mHandler messages.
			 mThread = new Thread(new Runnable() {
				@Override
				public void run() {
					appSave(APP_URL, FILE_NAME, mActivity);
				}
			});
			 mThread.start();   
			 MobclickAgent.onEvent(mActivity, "iqiyi_start_download");
		}else if(appinstall){
			try{
		    	    // The play request is delivered with sendBroadcast, not startActivity, with
		    	    // jsonstring under the "playInfo" extra.
		    	    Intent intent = new Intent("com.qiyi.video.action.ACTION_PLAYVIDEO");
		    	    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);   
		    	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
		    	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);   
		    	    // setFlags replaces the flags set on the lines above, leaving
		    	    // FLAG_INCLUDE_STOPPED_PACKAGES. That flag lets the broadcast reach receivers
		    	    // in a package that is in the stopped state.
		    	    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);   
		             Bundle bundle = new Bundle();    
		             bundle.putString("playInfo", jsonstring);
		             intent.putExtras(bundle);    
		             mActivity.sendBroadcast(intent);
		             dismiss();
		             MobclickAgent.onEvent(mActivity, "iqiyi_open");
		         } catch (ActivityNotFoundException e) {
		         }
		}else {
			Toast.makeText(mActivity.getApplicationContext(), R.string.moretv_downloading, Toast.LENGTH_SHORT).show();;
	    	MobclickAgent.onEvent(mActivity, "iqiyi_downloading");
		}
	}
	/**
	 * Built with the no-argument constructor during field setup, so it binds to the looper of the
	 * thread that creates the dialog. Worker messages are therefore handled there and can safely
	 * touch views.
	 */
	public Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_DOWNOVER:
				mIsThreadRun = false;
				 // 设置intent的data和Type属性。  
	            File file = new File(Environment.getExternalStorageDirectory(),FILE_NAME);
	            Intent intent = new Intent();      
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);      
	            intent.setAction(Intent.ACTION_VIEW);      
	            // 设置intent的file与MimeType  
	            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");      
	            mActivity.startActivity(intent);
				 MobclickAgent.onEvent(mActivity, "iqiyi_downloadover");
				 
				 IQiYiDialog.this.dismiss();
				break;
			case MSG_PROGRESS:
				// Both operands are cast to double to avoid integer division. For example, 512 of
				// 2048 bytes gives 0.25.
				double progress =  (double) mFileSizeNow/(double) mFileSize;
				mCanvasMoretv.setWatchProgress(progress);
				break;
			case MSG_DOWNOUT:
				mIsThreadRun = false;
				Toast.makeText(getContext(), R.string.downloadfailure, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * These message codes only need to differ from each other within mHandler.
	 */
	public static final int MSG_DOWNOVER = 2083;
	public static final int MSG_PROGRESS = 2084;
	public static final int MSG_DOWNOUT = 2085;

    /**
     * Blocks until the transfer ends, so it runs on the worker thread. The outcome is reported
     * only by messages. A non-200 status or any exception sends MSG_DOWNOUT, a null entity returns
     * with no message, and a cancelled loop sends nothing.
     */
    public void appSave(String url,String filename,Context context){
        HttpClient httpclient = new DefaultHttpClient();
        HttpParams http_params=httpclient.getParams();
        HttpConnectionParams.setConnectionTimeout(http_params,URL_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(http_params,URL_CONNECTION_READ_TIMEOUT);
        HttpGet httpget = new HttpGet(url);
        try{
            HttpResponse response = httpclient.execute(httpget);
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                HttpEntity entity = response.getEntity();
                mFileSize = response.getEntity().getContentLength();
                if (entity == null) {  
                    return;
                }
                InputStream instream = entity.getContent();
                File file = new File(Environment.getExternalStorageDirectory(),filename);
                FileOutputStream fileOutputstream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];     
                int len = 0;
                int tempfilesize = 0;
                // Set just before the loop, so reading continues until end of stream or until
                // onBackPressed clears it.
                mIsDownload = true;
                try{
                    // Reads in 1 KB chunks and posts one progress message per chunk. A 2 MB file
                    // posts about 2048 messages.
                    while ((len = instream.read(buffer)) != -1) {
                    	if(!mIsDownload){
                    		break;
                    	}
                    	fileOutputstream.write(buffer, 0, len);
                    	tempfilesize = tempfilesize+len;
                    	mFileSizeNow = tempfilesize;
                    	Message msg_progress = new Message();
						msg_progress.what = MSG_PROGRESS;
						mHandler.sendMessage(msg_progress);
            		}
                }finally{
                    fileOutputstream.close();
                    instream.close();
                }
                // Completion is reported only when the loop reached end of stream without being
                // cancelled.
                if(mIsDownload){
					Message msg = new Message();
					msg.what = MSG_DOWNOVER;
					mHandler.sendMessage(msg);
                }
            }else{
                mHandler.sendEmptyMessage(MSG_DOWNOUT);
            }
        }catch(Exception e){
            mHandler.sendEmptyMessage(MSG_DOWNOUT);
        }
    }

	
}
