/*
 * Draws a six-row, seven-column month calendar and marks the days listed in the "config"
 * preferences with a star or a highlight. init reads the day lists for the current and previous
 * month and sets both the displayed date and today to now. onMeasure fixes the view's size to a
 * fraction of the screen, and onLayout then has WuKongSurface derive cell sizes, paints and the
 * grid path from that size. onDraw fills the 42-entry day array through calculateDate and paints
 * each cell from it, so the surface must be initialized by layout before the first draw.
 */
package com.example.loseweight;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class WuKongCalendarView extends View {
	private Bitmap bitmap;
	private static final String TAG = "Calendar";

	private Date mCurDate;
	private Date mToday;

	private WuKongSurface mSurface;

	/**
	 * Day numbers for the 42 grid cells, row-major from the top-left and filled by calculateDate;
	 * cells before mCurStartIndex hold the previous month and cells from mCurEndIndex on hold the
	 * next month.
	 */
	private int[] mDate = new int[42];
	/**
	 * Cell of the 1st of the displayed month, always 1 to 7, since a month starting on Sunday
	 * still leaves a full leading row.
	 */
	private int mCurStartIndex;
	private int mCurEndIndex;
	/**
	 * Cell of today, or -1 when the displayed month is not today's month; recomputed on every
	 * draw.
	 */
	private int mTodayIndex;


	private Calendar mCalendar;
	private SharedPreferences mSp;
	private SharedPreferences.Editor mEditor;
	/**
	 * Copied from PunchCardActivity at construction; it decides how the last entry of the current
	 * month's list is drawn.
	 */
	private Boolean isTodayFirstLogin;
	private String mLastLoginedDay = null;
	private String mLoginedDay = null;
	private String[] mLastLoginedDayArray;

	public WuKongCalendarView(Context context) {
		super(context);
		mSp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		init();
	}

	public WuKongCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		init();
	}

	private void init() {

		isTodayFirstLogin = PunchCardActivity.isTodayFirstLogin;
		// Keys are month numbers stored as strings: MONTH+1 (1..12) for the current month, and the
		// previous month's number for the previous one ("12" in January). Values are
		// comma-separated day numbers.
		mLoginedDay = mSp.getString(String.valueOf(Calendar.getInstance().
				get(Calendar.MONTH)+1), null);
		mLastLoginedDay = mSp.getString(String.valueOf((Calendar.getInstance().
				get(Calendar.MONTH) + 11) % 12 + 1), null);
		// Star image drawn centered in the cells of logged days.
		bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.littlestar);
		// Both dates start as the same instant; onDraw compares their year and month to find
		// today's cell.
		mCurDate = mToday = new Date();

		mEditor = mSp.edit();
		mCalendar = Calendar.getInstance();		
		mCalendar.setTime(mCurDate);
		mSurface = new WuKongSurface();
		// Density must be set before the surface's init so that the border width can scale with
		// the screen.
		mSurface.mDensity = getResources().getDisplayMetrics().density;
		setBackgroundColor(mSurface.mBgColor);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The parent's specs are ignored: the view always takes four fifths of the screen width
		// and three fifths of its height.
		mSurface.mWidth = getResources().getDisplayMetrics().widthPixels * 4 / 5;

		mSurface.mHeight = getResources().getDisplayMetrics().heightPixels * 3 / 5;

		widthMeasureSpec = MeasureSpec.makeMeasureSpec(mSurface.mWidth,
				MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(mSurface.mHeight,
				MeasureSpec.EXACTLY);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

		// With EXACTLY specs, super.onMeasure records these sizes as the measured size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Cell sizes, text sizes and the grid path depend on the measured size, so the surface is
		// rebuilt only when the bounds change.
		if (changed) {
			mSurface.init();
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.drawPath(mSurface.mBoxPath, mSurface.mBorderPaint);

		// Weekday labels sit on a baseline three quarters of the way down the header row.
		float baseLine = mSurface.mWeekHeight * 3.0f / 4.0f;


		for (int i = 0; i < mSurface.weekText.length; i++) {
			// Centers each label in its column by splitting the leftover width evenly on both
			// sides.
			float left = i * mSurface.mCellWidth
					+ (mSurface.mCellWidth - mSurface.mWeekPaint
							.measureText(mSurface.weekText[i])) / 2;
			canvas.drawText(mSurface.weekText[i], left, baseLine,
					mSurface.mWeekPaint);
			mSurface.mWeekBgPaint.setColor(mSurface.mWeekBgColor);
			// The header background is inset by the border width on both sides so the grid lines
			// stay visible.
			canvas.drawRect(mSurface.mBorderWidth + i * mSurface.mCellWidth, 0,
					mSurface.mCellWidth * (i + 1) - mSurface.mBorderWidth,
					mSurface.mWeekHeight, mSurface.mWeekBgPaint);
		}

		// mDate is refilled before any cell is drawn, because the index ranges below depend on it.
		calculateDate();
		mTodayIndex = -1;
		mCalendar.setTime(mCurDate);
		// Year and month are joined as text, e.g. 2024 and month 2 give "20242"; equal strings
		// mean the displayed month is today's month.
		String curYearAndMonth = "" + mCalendar.get(Calendar.YEAR)
				+ mCalendar.get(Calendar.MONTH);
		mCalendar.setTime(mToday);
		String todayYearAndMonth = "" + mCalendar.get(Calendar.YEAR)
				+ mCalendar.get(Calendar.MONTH);
		if (curYearAndMonth.equals(todayYearAndMonth)) {
			int day = mCalendar.get(Calendar.DAY_OF_MONTH);
			// E.g. the 1st at index 3 and today the 10th give index 12.
			mTodayIndex = mCurStartIndex + day - 1;
		}

		if (mLastLoginedDay != null) {
			mLastLoginedDayArray = mLastLoginedDay.split(",");
		}
		// Each entry is parsed with Integer.valueOf below, so every entry must be a plain number.
		String[] loginedDayArray = mLoginedDay.split(",");
		for (int i = 0; i < 42; i++) {
			int color = Color.WHITE;
			// Leading cells from the previous month get the star and white text if their day is in
			// that month's stored list, and dim text otherwise.
			if (isLastMonth(i)) {
				color = mSurface.mLastMonthTextColor;
				if (mLastLoginedDayArray != null
						&& Arrays.asList(mLastLoginedDayArray).contains(
						String.valueOf(mDate[i]))) {
					drawCellBgByBitmap(canvas, i);
					drawCellTextSelected(canvas,i, String.valueOf(mDate[i]));
				}else{drawCellText(canvas, i, mDate[i] + "", color); }
				
			} else if (isNextMonth(i)) {
				// Trailing next-month cells are never marked, only dimmed.
				color = mSurface.mLastMonthTextColor;
				drawCellText(canvas, i, mDate[i] + "", color);
			} else {
				// Remembers a day already drawn with the star, so that later non-matching entries
				// don't paint plain text over it.
				int lastLoginedDay = 0;
				// Plain text is drawn once for each non-matching entry; a matching entry then
				// paints its background over that text.
				for (int j = 0; j < loginedDayArray.length; j++) { 
					int currentLoginDay = Integer.valueOf(loginedDayArray[j]);
					if( currentLoginDay!= mDate[i]&&lastLoginedDay!=mDate[i]){
						drawCellText(canvas, i, mDate[i] + "", color);
					}else {
						// A match that is not the last entry is an earlier logged day and always
						// gets the star.
						if ((j < loginedDayArray.length-1) && (mDate[i] == currentLoginDay)) {	
							lastLoginedDay = currentLoginDay;							
							drawCellBgByBitmap(canvas, i);
							drawCellTextSelected(canvas, i, String.valueOf(currentLoginDay));
							
							
						} else if (isTodayFirstLogin&&(j == loginedDayArray.length-1) && (mDate[i] == currentLoginDay)) {							
							// The last entry on today's first login gets a plain selected
							// background without the star.
							drawCellBg(canvas, i, mSurface.mSelectedCellBgColor);
							drawCellTextSelected(canvas, i,String.valueOf(currentLoginDay));

						} else if((isTodayFirstLogin==false) && (j == loginedDayArray.length-1)
								&& (mDate[i] == currentLoginDay)){
							// The last entry when today is not the first login gets the star, like
							// earlier days.
							drawCellBgByBitmap(canvas, i);
							drawCellTextSelected(canvas, i,String.valueOf(currentLoginDay));
						}	
					}
				}
			}
			// Every cell then gets the translucent background color painted over its content,
			// which tints it.
			drawCellBg(canvas, i, mSurface.mBgColor);
			super.onDraw(canvas);
		} 
	}

	private void calculateDate() {
		mCalendar.setTime(mCurDate);
		// Moves to the 1st to find its column; DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7),
		// matching the Sunday-first header.
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);

		int weekday = mCalendar.get(Calendar.DAY_OF_WEEK);

		// Mapping Sunday to 8 means a month starting on Sunday begins at
		// index 7, so the top row always shows seven days of the previous month.
		if (weekday == Calendar.SUNDAY) {
			weekday = 8;
		}
		// E.g. a month starting on Wednesday (4) starts at index 3.
		mCurStartIndex = weekday - 1;

		mDate[mCurStartIndex] = 1;

		if (mCurStartIndex > 0) {
			// Day 0 rolls back to the last day of the previous month, which then counts down to
			// index 0; e.g. a 31-day month before a start at 3 fills cells 0 to 2 with 29, 30 and
			// 31.
			mCalendar.set(Calendar.DAY_OF_MONTH, 0);
			int curDay = mCalendar.get(Calendar.DAY_OF_MONTH);
			for (int i = mCurStartIndex - 1; i >= 0; i--) {
				mDate[i] = curDay;
				curDay--;
			}

			mCalendar.set(Calendar.DAY_OF_MONTH, mDate[0]);
		}
		mCalendar.setTime(mCurDate);
		// Adding a month and then taking day 0 gives the displayed month's length; add clamps the
		// day, so starting from the 31st still lands in the next month.
		mCalendar.add(Calendar.MONTH, 1);
		mCalendar.set(Calendar.DAY_OF_MONTH, 0);
		int monthDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		// Day 1 is already placed, so this fills days 2 to monthDay; e.g. a 30-day month starting
		// at 3 fills cells 4 to 32.
		for (int i = 1; i < monthDay; i++) {
			mDate[mCurStartIndex + i] = i + 1;
		}

		// Exclusive end, e.g. 3 + 30 = 33; with the start at most 7 and at most 31 days, at least
		// four cells remain for the next month.
		mCurEndIndex = mCurStartIndex + monthDay;
		for (int i = mCurStartIndex + monthDay; i < 42; i++) {
			// The remaining cells count up from 1, e.g. cells 33 to 41 get 1 to 9.
			mDate[i] = i - (mCurStartIndex + monthDay) + 1;
		}

		if (mCurEndIndex < 42) {
			mCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		mCalendar.set(Calendar.DAY_OF_MONTH, mDate[41]);
	}

	/**
	 * Column and row are 1-based; the baseline sits three quarters of the way down the cell, below
	 * the header, and the text is centered horizontally.
	 */
	private void drawCellText(Canvas canvas, int position, String text, int color) {
		int x = getXByIndex(position);
		int y = getYByIndex(position);
		mSurface.mDatePaint.setColor(color);
		float baseLine = mSurface.mWeekHeight + (y - 1) * mSurface.mCellHeight
				+ mSurface.mCellHeight * 3.0f / 4.0f;
		float left = mSurface.mCellWidth * (x - 1)
				+ (mSurface.mCellWidth - mSurface.mDatePaint.measureText(text))
				/ 2;
		canvas.drawText(text, left, baseLine, mSurface.mDatePaint);

	}

	/**
	 * Fills the cell inset by the border width on the left and top, so the grid lines there stay
	 * visible.
	 */
	public void drawCellBg(Canvas canvas, int position, int color) {
		int x = getXByIndex(position);
		int y = getYByIndex(position);

		mSurface.mCellBgPaint.setColor(color);

		float left = mSurface.mCellWidth * (x - 1) + mSurface.mBorderWidth;
		float top = mSurface.mWeekHeight + (y - 1) * mSurface.mCellHeight
				+ mSurface.mBorderWidth;
		canvas.drawRect(left, top, left + mSurface.mCellWidth
				- mSurface.mBorderWidth, top + mSurface.mCellHeight
				- mSurface.mBorderWidth, mSurface.mCellBgPaint);

	}

	/**
	 * Fills the selected color, then centers the star in the cell: the cell's left plus half the
	 * cell width minus half the bitmap width, and the same vertically.
	 */
	public void drawCellBgByBitmap(Canvas canvas, int position) {
		float baseLineHeight = this.bitmap.getHeight() / 2;
		float baseLineWidth = this.bitmap.getWidth() / 2;
		drawCellBg(canvas, position, mSurface.mSelectedCellBgColor);
		float left = getTodayXByIndex(position) - baseLineWidth + mSurface.mCellWidth/2;
		float top = getTodayYByIndex(position) - baseLineHeight+ mSurface.mCellHeight/2;
		canvas.drawBitmap(bitmap,left, top, mSurface.mCellBgPaint);
		
	}
	/**
	 * Draws white text with its baseline at the cell's vertical middle and its left edge a
	 * twentieth of the cell width in, not centered like plain dates.
	 */
	public void drawCellTextSelected(Canvas canvas,int position,String text){
		mSurface.mDatePaint.setColor(Color.WHITE);
		float baseLine = mSurface.mWeekHeight + (getYByIndex(position) - 1) * mSurface.mCellHeight
				+ mSurface.mCellHeight/2;
		float left = mSurface.mCellWidth * (getXByIndex(position) - 1)
				+ (mSurface.mCellWidth/20);
		canvas.drawText(text, left, baseLine, mSurface.mDatePaint);
	}

	private boolean isLastMonth(int index) {
		if (index < mCurStartIndex) {
			return true;
		}
		return false;
	}

	/**
	 * The end index is exclusive, so mCurEndIndex itself is the first next-month cell.
	 */
	private boolean isNextMonth(int index) {
		if (index >= mCurEndIndex) {
			return true;
		}
		return false;
	}

	/**
	 * Gives the 1-based column from the row-major index, while getYByIndex gives the row; e.g.
	 * index 12 is column 6, row 2.
	 */
	private int getXByIndex(int index) {
		return index % 7 + 1;
	}

	public int getYByIndex(int index) {
		return index / 7 + 1;
	}
	/**
	 * Left edge of the cell inside the grid line, the same left edge that drawCellBg fills from.
	 */
	public float getTodayXByIndex(int index){
		int x = getXByIndex(index);
		float left = mSurface.mCellWidth* (x - 1)+ mSurface.mBorderWidth;
		return left;
	}
	public float getTodayYByIndex(int index){
		int y = getYByIndex(index);
		float top = mSurface.mWeekHeight + (y - 1) * mSurface.mCellHeight
				+ mSurface.mBorderWidth;
		return top;
	}

	/**
	 * Valid only after a draw, since onDraw computes it.
	 */
	public int getTodayIndex() {
		return mTodayIndex;
	}

	public float getCellHeight() {
		return mSurface.mCellHeight;
	}

	public float getCellWidth() {
		return mSurface.mCellWidth;
	}

	

	}
