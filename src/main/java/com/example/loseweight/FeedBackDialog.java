/*
 * Shows an exit-feedback dialog with four choices, a title and a hint. The texts come from Umeng
 * online config parameters, and any parameter that is null falls back to a string resource. The
 * themed constructor inflates the layout and calls initView, which finds the views, fills them
 * through setData and wires the click handlers. Each choice logs an analytics event carrying its
 * displayed text and dismisses the dialog. Choices one, two and four, and the back key, also
 * finish the owning MainActivity.
 */
package com.example.loseweight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class FeedBackDialog extends Dialog {

	Context mContext;
	public MainActivity mMainActivity;
	private TextView mTextViewOne;
	private TextView mTextViewTwo;
	private TextView mTextViewThree;
	private TextView mTextViewFour;
	private TextView mTitle;
	private TextView mTishi;
	private String reasonOne ;
	private String reasonTwo ;
	private String reasonThree ;
	private String reasonFour ;
	private String title ;
	private String tishi ;
	
	/**
	 * Sets only mContext: no layout is inflated and mMainActivity stays null, so the views and
	 * handlers below are set up only by the themed constructor.
	 */
	public FeedBackDialog(Context context) {
		super(context);
		mContext = context;
	}

	public FeedBackDialog(MainActivity activity,int theme) {
		super(activity,theme);
		mMainActivity=activity;

		// setContentView must run before initView because findViewById resolves against the
		// content view set here.
		setContentView(R.layout.dialog_feedback);
		initView();
	}
	private void initView(){
		mTextViewOne=(TextView) findViewById(R.id.reason_one);
		mTextViewTwo=(TextView) findViewById(R.id.reason_two);
		mTextViewThree=(TextView) findViewById(R.id.reason_three);
		mTextViewFour=(TextView) findViewById(R.id.reason_four);
		// Puts initial focus on the first choice so key navigation starts there.
		mTextViewOne.requestFocus();
		mTitle=(TextView) findViewById(R.id.feedback_title);
		mTishi=(TextView) findViewById(R.id.feedback_tishi);
		
		// setData runs only after all six views are found, since it writes text into each of them.
		setData();
		mTextViewOne.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The event label is the text actually shown, so it records whichever wording,
				// remote or fallback, the user picked.
				MobclickAgent.onEvent(getContext(), "feedback_reason_one",mTextViewOne.getText().toString());
                dismiss();
                mMainActivity.finish();
			}
		});
		mTextViewTwo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(), "feedback_reason_two",mTextViewTwo.getText().toString());
                dismiss();
                mMainActivity.finish();
			}
		});
		
		mTextViewThree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the other three choices, this one only dismisses the dialog and leaves
				// MainActivity running.
				MobclickAgent.onEvent(getContext(), "feedback_reason_three",mTextViewThree.getText().toString());
                dismiss();
               
			}
		});
		mTextViewFour.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(), "feedback_reason_four",mTextViewFour.getText().toString());
                dismiss();
                mMainActivity.finish();
			}
		});
	}
	
	/**
	 * A null config value selects the resource string. An empty but non-null value is not null, so
	 * it is kept and shown as is.
	 */
	private void setData(){
		reasonOne=MobclickAgent.getConfigParams(mMainActivity, "FEEDBACK_REASON_ONE");
		reasonTwo=MobclickAgent.getConfigParams(mMainActivity, "FEEDBACK_REASON_TWO");
		reasonThree=MobclickAgent.getConfigParams(mMainActivity, "FEEDBACK_REASON_THREE");
		reasonFour=MobclickAgent.getConfigParams(mMainActivity, "FEEDBACK_REASON_FOUR");
		title=MobclickAgent.getConfigParams(mMainActivity, "FEEDBACK_TITLE");
		tishi=MobclickAgent.getConfigParams(mMainActivity, "FEEDBACK_TISHI");
		if(reasonOne==null){
			reasonOne=getContext().getResources().getString(R.string.reason_one);
		}
		if(reasonTwo==null){
			reasonTwo=getContext().getResources().getString(R.string.reason_two);
		}
		if(reasonThree==null){
			reasonThree=getContext().getResources().getString(R.string.reason_three);
		}
		if(reasonFour==null){
			reasonFour=getContext().getResources().getString(R.string.reason_four);
		}
		if(title==null){
			title=getContext().getResources().getString(R.string.feedback_title);
		}
		if(tishi==null){
			tishi=getContext().getResources().getString(R.string.feedback_tishi);
		}
		mTextViewOne.setText(reasonOne);
		mTextViewTwo.setText(reasonTwo);
		mTextViewThree.setText(reasonThree);
		mTextViewFour.setText(reasonFour);
		mTishi.setText(tishi);
		mTitle.setText(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		// After the default handling dismisses the dialog, the activity is finished too, so back
		// behaves like the exiting choices.
		mMainActivity.finish();
	}
	
}
