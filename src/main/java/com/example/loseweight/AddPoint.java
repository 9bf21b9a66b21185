/*
 * Fills a given LinearLayout with one dot ImageView per page, then marks the current page's dot
 * with the second drawable and resets the rest. setCurrentPage relies on the layout's children
 * being exactly the dots added here.
 */
package com.example.loseweight;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AddPoint {
	private LinearLayout mLayout;
	private int mPageNum;
	public AddPoint(Context context , LinearLayout layout , int pageNum){
		mLayout = layout;
		mPageNum = pageNum;
		// Clearing first keeps dots from an earlier call on the same layout from piling up.
		mLayout.removeAllViews();
		// A single page hides the whole dot row, more pages show it again; with zero pages no dots are added.
		if(mPageNum == 1){
			mLayout.setVisibility(LinearLayout.INVISIBLE);
		} else {
			mLayout.setVisibility(LinearLayout.VISIBLE);
		}
		for (int i = 1; i <= mPageNum; i++) {
			ImageView iv = new ImageView(context);
			iv.setImageResource(R.drawable.point);
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mLayoutParams.setMargins(5, 0, 5, 0);
			iv.setLayoutParams(mLayoutParams);
			mLayout.addView(iv);
		}
	}
	
	/**
	 * 当前页变化时对应的点点改变背景
	 * @param position
	 */
	public void setCurrentPage(int position) {
		// Example: with 3 pages and position 1, children 0 and 2 get the plain dot and child 1 the
		// highlight. An out-of-range position yields null, so no dot is highlighted.
		for (int i = 0; i < mPageNum; i++) {
			ImageView imageView = (ImageView) mLayout.getChildAt(i);
			imageView.setImageResource(R.drawable.point);
		}
		ImageView selected = (ImageView) mLayout.getChildAt(position);
		if(selected!=null){
			selected.setImageResource(R.drawable.point2);
		}
	}

}
