/*
 * Shows a web page in a WebView inside a dialog, with a progress bar that is visible while a page
 * loads. Left and right D-pad presses are passed to the page as calls to its next() and previous()
 * JavaScript functions. onKeyDown counts quick bursts of Menu presses; at the fifth press in a
 * burst it starts VideoTestActivity.
 */
package com.example.loseweight;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class HtmlDialog extends Dialog {
	
	public  WebView mWebView;
	public  ProgressBar mProgress;
	Context mContext;
	public ProgressDialog dialog = null;
	public MainActivity mActivity;
	private static final int MENU_PRESSED_INTERVAL = 1000;
	/**
	 * mMenuPressedTime is the time of the first press in the current burst, not of the latest
	 * press; mMenuPressNum counts the presses in that burst.
	 */
	private long mMenuPressedTime = 0;
	private int mMenuPressNum = 0;
	



	public HtmlDialog(Context context) {
		super(context);
		mContext = context;
	}

	public HtmlDialog(MainActivity activity,int theme,String activityUrl) {
		super(activity,theme);
		mActivity=activity;
		
		setContentView(R.layout.htmldialog);
		
		mWebView=(WebView) findViewById(R.id.html);
		mProgress=(ProgressBar) findViewById(R.id.progress);

		mWebView.loadUrl(activityUrl);
		// Wide-viewport and overview mode scale the page to fit the dialog width. JavaScript must
		// be enabled for the javascript: URLs sent by the key listener to run.
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps navigation inside this WebView. The bar shows on page
        // start and turns INVISIBLE on finish, so it keeps its layout space.
        mWebView.setWebViewClient(new WebViewClient(){ 
        	  
            @Override
            public void onPageFinished(WebView view, String url) {
            	super.onPageFinished(view, url);
            	mProgress.setVisibility(View.INVISIBLE);
            }
            
            @Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	super.onPageStarted(view, url, favicon);
            	mProgress.setVisibility(View.VISIBLE);
        	}

        });
        mWebView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				 boolean result = false;
				 // Only ACTION_DOWN of the two arrows is consumed. Their ACTION_UP and every other
				 // key return false and fall through to default handling.
				 if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && event.getAction() == KeyEvent.ACTION_DOWN) { //向右按键
					 mWebView.loadUrl("javascript:next()");
					 result = true;
	             }else if((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && event.getAction() == KeyEvent.ACTION_DOWN){ //向左按键
		        	  mWebView.loadUrl("javascript:previous()");
		        	  result = true;
		         }
				return result;
			  }
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The window is measured from the first press of a burst. Presses at 0, 200, 400, 600
			// and 800 ms give counts 1 to 5, and the fifth starts the activity. A press at 900 ms
			// (count 6) starts it again. A press at 1100 ms resets the count to 1.
			if (System.currentTimeMillis() - mMenuPressedTime > MENU_PRESSED_INTERVAL) {
				mMenuPressedTime = System.currentTimeMillis();
				mMenuPressNum = 1;
			} else {
				mMenuPressNum ++ ;
			}
			if (mMenuPressNum > 4) {
				Intent i = new Intent(mActivity, VideoTestActivity.class);
				mActivity.startActivity(i);
			}
		}
		// Menu presses are still passed on, so the default key handling also runs.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
