/*
 * A dialog that offers to open PunchCardActivity. Its button dismisses the dialog and starts that
 * activity. The prompt shows mTime in place of each "20" in the prompt string. Backing out runs
 * the default handling and then the callback's onQuit, so setPunchCardDialogCallBack must be
 * called before the dialog is shown.
 */
package com.example.loseweight;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PunchCardDialog extends Dialog {

	private Context mContext;
	/**
	 * Set only by the three-argument constructor; otherwise 0.
	 */
	private long mTime;
	private PunchCardDialogCallBack mCallBack;

	public PunchCardDialog(Context context) {
		super(context);
		mContext = context;
	}

	public PunchCardDialog(Context context, int theme, long time) {
		super(context, theme);
		mContext = context;
		mTime = time;
	}

	protected PunchCardDialog(Context context, boolean cancelable,
                              DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_punchcard);

		Button punchCardBtn = (Button) findViewById(R.id.jumpToPunchCard);
		// Starts with focus on the button so a key press can select it.
		punchCardBtn.requestFocus();

		punchCardBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(mContext, PunchCardActivity.class);
				mContext.startActivity(intent);

			}
		});

		TextView punchCardPrompt = (TextView) findViewById(R.id.dialog_punch_prompt);
		String prompt = mContext.getString(R.string.dialog_punch_prompt);
		// Replaces every "20" in the resource text, then renders the result as HTML.
		String punchTiem = prompt.replace("20", String.valueOf(mTime));
		punchCardPrompt.setText(Html.fromHtml(punchTiem));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mCallBack.onQuit();
	}

	public void setPunchCardDialogCallBack(PunchCardDialogCallBack cardDialogCallBack) {

		this.mCallBack = cardDialogCallBack;

	}

	public interface PunchCardDialogCallBack {

		void onQuit();

	}
}
