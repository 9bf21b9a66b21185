/*
 * Inflates R.layout.screenlayout and collects its four slots, pictures and captions into parallel
 * arrays. Taps, the edge keys and swipes are each routed to the owning TrainingActivity. The owner
 * supplies the item list, the image display options, and the play, nextPage and prevPage actions.
 * setNext and setprev both go through fill, which copies up to four items of the given page into
 * the slots.
 */
package com.example.loseweight;

import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One page of four training tiles, as SwitcherItem is for the catalogue. Its root view carries
 * this object as its tag. Horizontal flings and D-pad presses on the edge slots turn the page.
 */
public class TrainingSwitcherItem extends GestureDetector.SimpleOnGestureListener
		implements View.OnClickListener, View.OnTouchListener, View.OnKeyListener {

	/**
	 * This is the owner whose play, prevPage, nextPage and mOptions the page calls into.
	 */
	private TrainingActivity mContext;
	public View mScreenView;
	public LinearLayout l1, l2, l3, l4;
	/**
	 * mSlots, mPics and mTexts use the same order as l1..l4, pic1..pic4 and text1..text4, so index
	 * i names the same slot in each array.
	 */
	private LinearLayout[] mSlots;
	private ImageView[] mPics;
	private TextView[] mTexts;
	private GestureDetector mGestureDetector;
	/**
	 * This is the minimum horizontal travel in pixels between the start and end of a fling that
	 * counts as a page turn.
	 */
	private static final int FLING_MIN_DISTANCE = 50;

	public TrainingSwitcherItem(TrainingActivity context) {
		mContext = context;
		// The view is inflated with no parent, so whoever shows the page must attach mScreenView.
		mScreenView = LayoutInflater.from(context).inflate(R.layout.screenlayout, null);
		l1 = (LinearLayout) mScreenView.findViewById(R.id.l1);
		l2 = (LinearLayout) mScreenView.findViewById(R.id.l2);
		l3 = (LinearLayout) mScreenView.findViewById(R.id.l3);
		l4 = (LinearLayout) mScreenView.findViewById(R.id.l4);
		mSlots = new LinearLayout[] { l1, l2, l3, l4 };
		mPics = new ImageView[] { (ImageView) mScreenView.findViewById(R.id.pic1),
				(ImageView) mScreenView.findViewById(R.id.pic2),
				(ImageView) mScreenView.findViewById(R.id.pic3),
				(ImageView) mScreenView.findViewById(R.id.pic4) };
		mTexts = new TextView[] { (TextView) mScreenView.findViewById(R.id.text1),
				(TextView) mScreenView.findViewById(R.id.text2),
				(TextView) mScreenView.findViewById(R.id.text3),
				(TextView) mScreenView.findViewById(R.id.text4) };
		mScreenView.setTag(this);
		// This object is the gesture listener, and onTouch feeds the detector every touch event.
		mGestureDetector = new GestureDetector(context, this);
		mScreenView.setOnTouchListener(this);
		// SimpleOnGestureListener.onDown returns false, so the detector doesn't claim ACTION_DOWN.
		// Being long-clickable lets the view's own touch handling take the down instead, so the
		// move and up events that make a fling keep arriving at onTouch.
		mScreenView.setLongClickable(true);
		for (LinearLayout slot : mSlots) {
			slot.setOnClickListener(this);
			slot.setOnTouchListener(this);
			slot.setLongClickable(true);
		}
		// Only the first and last slots turn pages by key. The two inner slots leave D-pad moves
		// to normal focus search.
		l1.setOnKeyListener(this);
		l4.setOnKeyListener(this);
	}

	/**
	 * setNext and setprev do the same work; the direction changes nothing about what is shown,
	 * only the page number given.
	 */
	public void setNext(int page, ArrayList<TrainingActivity.DataItem> items) {
		fill(page, items);
	}

	public void setprev(int page, ArrayList<TrainingActivity.DataItem> items) {
		fill(page, items);
	}

	/** Slots past the end of the list are INVISIBLE, so the grid keeps its layout. */
	private void fill(int page, ArrayList<TrainingActivity.DataItem> items) {
		// Slot i of page p shows item p*4+i. For example, page 2 shows items 8 to 11, and with 10
		// items only slots 0 and 1 are filled.
		for (int i = 0; i < 4; i++) {
			int index = page * 4 + i;
			if (index < items.size()) {
				mSlots[i].setVisibility(View.VISIBLE);
				mTexts[i].setText(items.get(index).name);
				// The shared ImageLoader loads the picture in the background with the owner's
				// display options.
				ImageLoader.getInstance().displayImage(items.get(index).pic, mPics[i], mContext.mOptions);
			} else {
				mSlots[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The owner receives the slot position within the page (0..3), not the list index
		// page*4+i.
		for (int i = 0; i < 4; i++) {
			if (v == mSlots[i]) {
				mContext.play(i);
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key-down acts, so one press turns one page. The matching key-up is left unhandled.
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}
		if (v == l1 && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			mContext.prevPage();
			return true;
		}
		if (v == l4 && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			mContext.nextPage();
			return true;
		}
		// Other keys, and the inner slots, fall through to default focus handling.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A leftward swipe shows the next page; for example, a finger going from x 300 to x 100
		// travels 200, which is more than 50. A rightward swipe shows the previous page, and
		// travel of 50 or less does nothing.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
			mContext.nextPage();
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE) {
			mContext.prevPage();
		}
		return false;
	}
}
