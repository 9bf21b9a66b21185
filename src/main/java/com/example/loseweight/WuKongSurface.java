/*
 * Holds the colors, dimensions, paints and grid path that WuKongCalendarView reads while drawing.
 * The view sets mWidth, mHeight and mDensity, then calls init, which derives the header and cell
 * sizes from them and builds the paints and line path. The paints and path stay null until that
 * call.
 */
package com.example.loseweight;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

public class WuKongSurface {
	private static final String TAG = "Calendar";

	public int mBgColor;
	private int mBorderColor;
	public int mWeekBgColor;
	private int mTextColor;

	public int mLastMonthTextColor;

	public int mSelectedCellBgColor;

	public int mWidth;
	public int mHeight;
	public float mWeekHeight;
	public float mCellWidth;
	public float mCellHeight;
	public float mBorderWidth;
	public float mDensity;
	public Path mBoxPath;
	public Paint mBorderPaint;
	public Paint mWeekPaint;
	public Paint mDatePaint;
	public Paint mWeekBgPaint;
	public Paint mCellBgPaint;

	/**
	 * Weekday labels start with Sunday in column 0, matching the view's cell layout.
	 */
	public String[] weekText = new String[] { "星期天", "星期一", "星期二", "星期三", "星期四",
			"星期五", "星期六" };

	public void init() {
		// Colors are ARGB; #21161616 has alpha 0x21, so the background the view paints over every
		// cell is mostly transparent.
		mBgColor = Color.parseColor("#21161616");
		mWeekBgColor = Color.parseColor("#21ffffff");
		mLastMonthTextColor = Color.parseColor("#4cffffff");
		mSelectedCellBgColor = Color.parseColor("#4889ff");
		mTextColor = Color.WHITE;
		mBorderColor = Color.parseColor("#4cffffff");

		// The header takes 0.91 of a seventh of the height; e.g. a height of 1000 px gives about
		// 130 px for the header and 145 px for each of the six rows.
		float temp = mHeight / 7.0f;
		mWeekHeight = (float) ((temp + temp * 0.3f) * 0.7);

		mCellHeight = (mHeight - mWeekHeight) / 6;
		mCellWidth = (float) mWidth / 7;
		mBorderPaint = new Paint();
		mBorderPaint.setColor(mBorderColor);
		mBorderPaint.setStyle(Paint.Style.STROKE);

		// Half a density-independent pixel, but at least 1 px; density 1.5 gives 1, and density 3
		// gives 1.5.
		mBorderWidth = (float) (0.5 * mDensity);
		mBorderWidth = mBorderWidth < 1.0f ? 1.0f : mBorderWidth;
		mBorderPaint.setStrokeWidth(mBorderWidth);

		mWeekPaint = new Paint();
		mWeekPaint.setColor(Color.parseColor("#4cffffff"));
		mWeekPaint.setAntiAlias(true);
		float size = mWeekHeight * 0.5f;
		mWeekPaint.setTextSize(size);
		mWeekPaint.setTypeface(Typeface.DEFAULT_BOLD);

		mDatePaint = new Paint();
		mDatePaint.setColor(mTextColor);
		mDatePaint.setAntiAlias(true);
		size = mCellHeight * 0.5f;
		mDatePaint.setTextSize(size);
		mDatePaint.setTypeface(Typeface.DEFAULT_BOLD);

		mBoxPath = new Path();
		float x = 0;
		float y = 0;

		// rLineTo is relative, so with x and y at 0 these draw full-width lines at the top and
		// under the header.
		mBoxPath.moveTo(x, y);
		mBoxPath.rLineTo(x + mWidth, y);

		mBoxPath.moveTo(x, mWeekHeight);
		mBoxPath.rLineTo(x + mWidth, y);

		// Adds five lines between the six rows and the inner verticals for columns 1 to 5; the
		// sixth vertical follows, and no outer left, right or bottom edge is drawn.
		for (int i = 1; i < 6; i++) {
			mBoxPath.moveTo(x, mWeekHeight + i * mCellHeight);
			mBoxPath.rLineTo(x + mWidth, 0);
			mBoxPath.moveTo(x + i * mCellWidth, y);
			mBoxPath.rLineTo(y, y + mHeight);
		}

		mBoxPath.moveTo(x + 6 * mCellWidth, y);
		mBoxPath.rLineTo(y, y + mHeight);

		mCellBgPaint = new Paint();
		mCellBgPaint.setAntiAlias(true);
		mCellBgPaint.setStyle(Paint.Style.FILL);
		mWeekBgPaint = new Paint();
		mWeekBgPaint.setAntiAlias(true);
		mWeekBgPaint.setStyle(Paint.Style.FILL);

	}

}
