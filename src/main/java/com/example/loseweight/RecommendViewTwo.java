/*
 * Fills up to nine AppItem tiles from a list of AppDataItem and wires D-pad focus links between
 * them. The links form rows of one-two-three, four-five-six and seven-eight-nine. Unlike a plain
 * fill, each branch also has an else that points a link at the tile itself or at the nearest
 * filled tile, so focus does not move onto an unfilled tile. The list constructor inflates and
 * fills at once, and refreshData runs the same fill again on the stored list.
 */
package com.example.loseweight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.example.loseweight.JavaBean.AppDataItem;

import java.util.ArrayList;

public class RecommendViewTwo extends LinearLayout {

	private Context mContext;
	private View view;
	private AppItem appItemOne;
	private AppItem appItemTwo;
	private AppItem appItemThree;
	private AppItem appItemFour;
	private AppItem appItemFive;
	private AppItem appItemSix;
	private AppItem appItemSeven;
	private AppItem appItemEight;
	private AppItem appitemNine;
	/**
	 * The caller's list, kept by reference for refreshData.
	 */
	private ArrayList<AppDataItem> mAppDataItems;

	public RecommendViewTwo(Context context, ArrayList<AppDataItem> appItems) {
		super(context);
		this.mAppDataItems = appItems;
		this.mContext = context;
		onCreateView();
	}

	/**
	 * These layout constructors do not inflate or fill any tiles.
	 */
	public RecommendViewTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecommendViewTwo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void onCreateView() {
		view = View.inflate(mContext, R.layout.slide_recommend_dialog_two, this);

		initView();
		setViewData(mAppDataItems);
	}

	public void refreshData() {
		setViewData(mAppDataItems);
	}

	private void initView() {
		appItemOne = (AppItem) view.findViewById(R.id.item_one);
		appItemTwo = (AppItem) view.findViewById(R.id.item_two);
		appItemThree = (AppItem) view.findViewById(R.id.item_three);
		appItemFour = (AppItem) view.findViewById(R.id.item_four);
		appItemFive = (AppItem) view.findViewById(R.id.item_five);
		appItemSix = (AppItem) view.findViewById(R.id.item_six);
		appItemSeven = (AppItem) view.findViewById(R.id.item_seven);
		appItemEight = (AppItem) view.findViewById(R.id.item_eight);
		appitemNine = (AppItem) view.findViewById(R.id.item_nine);
	}

	/**
	 * Filled tiles are only made visible, never hidden. The fallback branches test list size only,
	 * not null entries. Worked example with five items: tiles one to five are filled. Tile six is
	 * missing, so three's down link goes to five. Seven is missing, so four's down link goes to
	 * four. Eight is missing and the size is below seven, so five's down link goes to five. Nine
	 * is missing and the size is below seven, so six's down link goes to six.
	 */
	public void setViewData(ArrayList<AppDataItem> appItems) {

		if (appItems != null && appItems.size() != 0) {
			if (appItems.size() >= 1 && appItems.get(0) != null) {

				appItemOne.setViewData(appItems.get(0));
				appItemOne.setVisibility(View.VISIBLE);
				appItemOne.requestFocus();

			}
			if (appItems.size() >= 2 && appItems.get(1) != null) {

				appItemTwo.setViewData(appItems.get(1));
				appItemTwo.setVisibility(View.VISIBLE);				
				appItemOne.setNextFocusRightId(R.id.item_two);
				appItemTwo.setNextFocusLeftId(R.id.item_one);
			} else {
				appItemOne.setNextFocusRightId(R.id.item_one);
			}
			if (appItems.size() >= 3 && appItems.get(2) != null) {

				appItemThree.setViewData(appItems.get(2));
				appItemThree.setVisibility(View.VISIBLE);
				appItemTwo.setNextFocusRightId(R.id.item_three);
				appItemThree.setNextFocusLeftId(R.id.item_two);
			} else {
				appItemTwo.setNextFocusRightId(R.id.item_two);
			}
			if (appItems.size() >= 4 && appItems.get(3) != null) {

				appItemFour.setViewData(appItems.get(3));
				appItemFour.setVisibility(View.VISIBLE);
				appItemOne.setNextFocusDownId(R.id.item_four);
				appItemFour.setNextFocusUpId(R.id.item_one);
			} else {
				appItemOne.setNextFocusDownId(R.id.item_one);
			}
			if (appItems.size() >= 5 && appItems.get(4) != null) {

				appItemFive.setViewData(appItems.get(4));
				appItemFive.setVisibility(View.VISIBLE);				
				appItemTwo.setNextFocusDownId(R.id.item_five);
				appItemFour.setNextFocusRightId(R.id.item_five);
				appItemFive.setNextFocusUpId(R.id.item_two);
				appItemFive.setNextFocusLeftId(R.id.item_four);
			} else {
				// Tile five is missing, so down from two falls back to four when the list reaches
				// four, else it stays on two; right from four stays on four.
				if (appItems.size() >= 4) {
					appItemTwo.setNextFocusDownId(R.id.item_four);
				} else {
					appItemTwo.setNextFocusDownId(R.id.item_two);
				}
				appItemFour.setNextFocusRightId(R.id.item_four);
			}
			if (appItems.size() >= 6 && appItems.get(5) != null) {

				appItemSix.setViewData(appItems.get(5));
				appItemSix.setVisibility(View.VISIBLE);				
				appItemThree.setNextFocusDownId(R.id.item_six);
				appItemFive.setNextFocusRightId(R.id.item_six);				
				appItemSix.setNextFocusUpId(R.id.item_three);
				appItemSix.setNextFocusLeftId(R.id.item_five);
			} else {
				// Down from three falls back to the highest filled tile among five and four, else
				// it stays on three.
				if (appItems.size() >= 5) {
					appItemThree.setNextFocusDownId(R.id.item_five);
				} else if(appItems.size() >= 4){
					appItemThree.setNextFocusDownId(R.id.item_four);
				}else {
					appItemThree.setNextFocusDownId(R.id.item_three);
				}
				appItemFive.setNextFocusRightId(R.id.item_five);
			}
			if (appItems.size() >= 7 && appItems.get(6) != null) {

				appItemSeven.setViewData(appItems.get(6));
				appItemSeven.setVisibility(View.VISIBLE);				
				appItemFour.setNextFocusDownId(R.id.item_seven);				
				appItemSeven.setNextFocusUpId(R.id.item_four);
			} else {
				appItemFour.setNextFocusDownId(R.id.item_four);
			}
			if (appItems.size() >= 8 && appItems.get(7) != null) {

				appItemEight.setViewData(appItems.get(7));
				appItemEight.setVisibility(View.VISIBLE);				
				appItemFive.setNextFocusDownId(R.id.item_eight);
				appItemSeven.setNextFocusRightId(R.id.item_eight);				
				appItemEight.setNextFocusUpId(R.id.item_five);
				appItemEight.setNextFocusLeftId(R.id.item_seven);
			} else {
				// Down from five goes to seven if that tile is filled, else it stays on five;
				// right from seven stays on seven.
				if (appItems.size() >= 7) {
					appItemFive.setNextFocusDownId(R.id.item_seven);
				}else {
					appItemFive.setNextFocusDownId(R.id.item_five);
				}
				appItemSeven.setNextFocusRightId(R.id.item_seven);
			}
			if (appItems.size() >= 9 && appItems.get(8) != null) {

				appitemNine.setViewData(appItems.get(8));
				appitemNine.setVisibility(View.VISIBLE);				
				appItemSix.setNextFocusDownId(R.id.item_nine);
				appitemNine.setNextFocusUpId(R.id.item_six);
				appitemNine.setNextFocusLeftId(R.id.item_eight);
				appItemEight.setNextFocusRightId(R.id.item_nine);
				// Nine's down link is its own id, so down on the last tile keeps focus there.
				appitemNine.setNextFocusDownId(R.id.item_nine);
			} else {
				// Down from six tries eight, then seven, then stays on six.
				if (appItems.size() >= 8) {
					appItemSix.setNextFocusDownId(R.id.item_eight);
				}else if(appItems.size() >= 7) {
					appItemSix.setNextFocusDownId(R.id.item_seven);
				}else {
					appItemSix.setNextFocusDownId(R.id.item_six);
				}
				appItemEight.setNextFocusRightId(R.id.item_eight);
			}
		}
	}
}
