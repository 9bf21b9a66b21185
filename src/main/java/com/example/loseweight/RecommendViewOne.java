/*
 * Fills up to eight AppItem tiles from a list of AppDataItem and wires D-pad focus links between
 * the tiles that get data. The list constructor stores the context and list, then onCreateView
 * inflates the layout into this LinearLayout, looks up the tiles and fills them. refreshData fills
 * the tiles again from the same stored list.
 */
package com.example.loseweight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.example.loseweight.JavaBean.AppDataItem;

import java.util.ArrayList;

public class RecommendViewOne extends LinearLayout {

	private Context mContext;
	private AppItem appItemOne;
	private AppItem appItemTwo;
	private AppItem appItemThree;
	private AppItem appItemFour;
	private AppItem appItemFive;
	private AppItem appItemSix;
	private AppItem appItemSeven;
	private AppItem appItemEight;
	/**
	 * The list reference taken at construction, not a copy, so refreshData shows whatever the
	 * caller's list holds at that moment.
	 */
	private ArrayList<AppDataItem> mAppItems;
	private View view;

	public RecommendViewOne(Context context, ArrayList<AppDataItem> appItems) {
		super(context);
		this.mContext = context;
		this.mAppItems = appItems;
		onCreateView();
	}

	/**
	 * Only the list constructor inflates; this one and the next call super alone, so no tile is
	 * looked up or filled.
	 */
	public RecommendViewOne(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public RecommendViewOne(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The inflate must come before initView, which finds the tiles inside the inflated children;
	 * with this as root, inflate attaches the layout here and returns this.
	 */
	public void onCreateView() {
		view = View.inflate(mContext, R.layout.slide_recommend_dialog_one, this);

		initView();
		setViewData(mAppItems);
	}

	public void refreshData() {
		setViewData(mAppItems);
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

	}

	/**
	 * Entry i fills tile i+1 only when the list is long enough and the entry is non-null; a null
	 * entry skips its tile, but later tiles are still filled. Tiles are only ever made visible
	 * here, never hidden, so a later call with a shorter list leaves earlier tiles showing their
	 * old data. A focus link is set only in the branch of the tile it leads to, so links toward
	 * absent tiles keep their layout values.
	 */
	public void setViewData(ArrayList<AppDataItem> appItems) {

		if (appItems != null && appItems.size() != 0) {			
			if (appItems.size() >= 1 && appItems.get(0) != null) {

				appItemOne.setViewData(appItems.get(0));
				appItemOne.setVisibility(View.VISIBLE);
				// Gives the first tile the initial D-pad focus whenever there is at least one
				// entry.
				appItemOne.requestFocus();

			}
			if (appItems.size() >= 2 && appItems.get(1) != null) {

				appItemTwo.setViewData(appItems.get(1));
				appItemTwo.setVisibility(View.VISIBLE);
				appItemOne.setNextFocusRightId(R.id.item_two);
				appItemTwo.setNextFocusLeftId(R.id.item_one);
			}
			if (appItems.size() >= 3 && appItems.get(2) != null) {

				appItemThree.setViewData(appItems.get(2));
				appItemThree.setVisibility(View.VISIBLE);
				appItemTwo.setNextFocusRightId(R.id.item_three);
				appItemThree.setNextFocusLeftId(R.id.item_two);
			}
			if (appItems.size() >= 4 && appItems.get(3) != null) {

				appItemFour.setViewData(appItems.get(3));
				appItemFour.setVisibility(View.VISIBLE);
				appItemTwo.setNextFocusDownId(R.id.item_four);
				appItemFour.setNextFocusLeftId(R.id.item_one);
				appItemFour.setNextFocusUpId(R.id.item_two);
			}
			if (appItems.size() >= 5 && appItems.get(4) != null) {

				appItemFive.setViewData(appItems.get(4));
				appItemFive.setVisibility(View.VISIBLE);
				appItemThree.setNextFocusDownId(R.id.item_five);
				appItemFour.setNextFocusRightId(R.id.item_five);
				appItemFive.setNextFocusUpId(R.id.item_three);
				appItemFive.setNextFocusLeftId(R.id.item_four);
			}
			if (appItems.size() >= 6 && appItems.get(5) != null) {

				appItemSix.setViewData(appItems.get(5));
				appItemSix.setVisibility(View.VISIBLE);
				// Down from tile one goes to six, while down from two goes to four.
				appItemOne.setNextFocusDownId(R.id.item_six);
				appItemSix.setNextFocusUpId(R.id.item_one);
			}
			if (appItems.size() >= 7 && appItems.get(6) != null) {

				appItemSeven.setViewData(appItems.get(6));
				appItemSeven.setVisibility(View.VISIBLE);
				appItemFour.setNextFocusDownId(R.id.item_seven);
				appItemSix.setNextFocusRightId(R.id.item_seven);
				// Six's down link names its own id, so pressing down on six keeps focus on it;
				// eight and seven get the same self-link below.
				appItemSix.setNextFocusDownId(R.id.item_six);
				appItemSeven.setNextFocusLeftId(R.id.item_six);
				appItemSeven.setNextFocusUpId(R.id.item_four);
			}
			if (appItems.size() >= 8 && appItems.get(7) != null) {

				appItemEight.setViewData(appItems.get(7));
				appItemEight.setVisibility(View.VISIBLE);
				appItemEight.setNextFocusUpId(R.id.item_five);
				appItemEight.setNextFocusLeftId(R.id.item_seven);
				appItemEight.setNextFocusDownId(R.id.item_eight);
				appItemSeven.setNextFocusRightId(R.id.item_eight);
				appItemFive.setNextFocusDownId(R.id.item_eight);
				appItemSeven.setNextFocusDownId(R.id.item_seven);
			}
		}
	}
}
