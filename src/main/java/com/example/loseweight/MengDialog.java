/*
 * Two-button confirmation dialog that reports the choice through an optional MengDialogCallBack.
 * Ok dismisses and calls onQuit, while close dismisses and calls onContinue. The callback may be
 * set at any time before a click; with none set, both buttons only dismiss.
 */
package com.example.loseweight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MengDialog extends Dialog {
	
	
	
	public interface MengDialogCallBack {
		void onQuit();
		void onContinue();
	}

	
	private MengDialogCallBack mCallBack;
	Context context;
	
	/**
	 * Inflates no layout, so the buttons and callbacks are wired only by the themed constructor.
	 */
	public MengDialog(Context context) {
		super(context);
		this.context=context;
		
	}
	public MengDialog(Context context,int theme) {
		super(context,theme);
		setContentView(R.layout.mengdialog);
		Button ok=(Button) findViewById(R.id.ok);
		Button close=(Button) findViewById(R.id.close);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
				// The null check lets the dialog work without a registered callback.
				if (mCallBack != null) {
					mCallBack.onQuit();
				}
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
				if (mCallBack != null) {
					mCallBack.onContinue();
				}
			}
		});
		// Initial focus goes to close, so pressing select without navigating picks onContinue.
		close.requestFocus();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setMengDialogCallBack(MengDialogCallBack callBack) {
		mCallBack = callBack;
		
	}
}
