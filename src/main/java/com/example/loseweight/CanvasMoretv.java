/*
 * Draws a horizontal progress bar with its percentage label to the right. setWatchProgress stores
 * a clamped fraction and its text, then asks for a redraw. onDraw lays out the grey track, the
 * filled part and the label from the view's current size on every draw.
 */
package com.example.loseweight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress of a partner app: a bar filled by the share downloaded (0 to 1) with its
 * percentage.
 */
public class CanvasMoretv extends View {
	public Paint mPaintBar = new Paint();
	public Paint mPaintSchedule = new Paint();
	public Paint mPaintText = new Paint();
	private double mProgress;
	public String mPercent = "0%";

	public CanvasMoretv(Context context) {
		super(context);
	}

	public CanvasMoretv(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public void setWatchProgress(double progress) {
		// The value is clamped to 0..1, so 1.5 becomes 1 and -0.2 becomes 0. This keeps the filled
		// rectangle inside the track in onDraw.
		mProgress = Math.max(0, Math.min(1, progress));
		// The cast truncates rather than rounds, so 0.456 shows as "45%".
		mPercent = (int) (mProgress * 100) + "%";
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaintText.setARGB(255, 255, 255, 255);
		mPaintText.setAntiAlias(true);
		mPaintText.setTextSize((int) getResources().getDimension(R.dimen.canvasTextSize));
		// Measuring the widest label, "100%", keeps the bar's length fixed while the percentage
		// text changes.
		float textWidth = mPaintText.measureText("100%");
		// The label area takes 1.2 label widths. For example, a width of 1000 and a text width of
		// 50 give a bar of 940, and the label starts at 950.
		float barWidth = getWidth() - textWidth * 1.2f;
		// The bar fills the middle third of the height, and the label's baseline sits on the bar's
		// bottom edge.
		float top = getHeight() / 3f;
		float bottom = getHeight() * 2 / 3f;
		mPaintBar.setARGB(255, 90, 90, 90);
		canvas.drawRect(0, top, barWidth, bottom, mPaintBar);
		mPaintSchedule.setARGB(255, 255, 152, 155);
		canvas.drawRect(0, top, (float) (barWidth * mProgress), bottom, mPaintSchedule);
		canvas.drawText(mPercent, barWidth + textWidth * 0.2f, bottom, mPaintText);
	}
}
