/*
 * Shows recommended apps from the intent's "recmdArrayList" extra as pages in a ViewPager.
 * initFragment splits the list into pages: the first page gets the whole list and each later page
 * gets nine items starting at index 8. The arrows show whether pages lie before or after the
 * current one. onStart starts the RecommendAppUtils service, onStop unbinds it, and onResume
 * refreshes every page. The "recmd" extra decides whether a quit label appears and how back
 * behaves.
 */
package com.example.loseweight;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.loseweight.JavaBean.AppDataItem;
import com.example.loseweight.utils.RecommendAppUtils;

import java.util.ArrayList;

public class RecommendAppDialog extends FragmentActivity {
    private TextView quit;
    private RecommendAppUtils mRecommendAppUtils;
    private String sign;
    private ViewPager mViewPager;
    private ArrayList<View> viewArrayList;
    /**
     * The first page counts as EACH_PAGE_NUM - 1 = 8 items and every later page as 9.
     */
    private final int EACH_PAGE_NUM = 9;
    private int mPageCount = 0;
    private ImageView mPre;
    private ImageView mNext;
    /**
     * Static, so every instance shares it and each onCreate overwrites it.
     */
    private static ArrayList<AppDataItem> mAppItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slide_recommend_dialog);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        quit = (TextView) findViewById(R.id.quit);
        sign = getIntent().getStringExtra("recmd");

        mAppItems = getIntent().getParcelableArrayListExtra("recmdArrayList");

        initFragment();

        // With no items there are no views, so no adapter is set and the pager stays empty.
        if (viewArrayList != null && viewArrayList.size() > 0) {
            mViewPager.setAdapter(new PagerAdapter() {

                @Override
                public int getCount() {
                    return viewArrayList.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object o) {
                    return view == o;
                }

                // Pages are built once in viewArrayList; the pager adds and removes those same
                // views.
                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    container.addView(viewArrayList.get(position));
                    return viewArrayList.get(position);
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView(viewArrayList.get(position));
                }
            });
        }


        if ("quit".equals(sign)) {
            quit.setVisibility(View.VISIBLE);
        }

        mPre = (ImageView) findViewById(R.id.pre);
        mNext = (ImageView) findViewById(R.id.next);


        // initFragment always creates the list, so this is non-null. With one page or none both
        // arrows keep their layout visibility.
        if (viewArrayList.size() > 1) {
            mNext.setVisibility(View.VISIBLE);
        }

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With two pages, position 1 is the last one, so only the back arrow shows.
                if (position == 0) {
                    mNext.setVisibility(View.VISIBLE);
                    mPre.setVisibility(View.INVISIBLE);
                } else if (position == viewArrayList.size() - 1) {
                    mNext.setVisibility(View.INVISIBLE);
                    mPre.setVisibility(View.VISIBLE);
                } else {
                    mNext.setVisibility(View.VISIBLE);
                    mPre.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        mRecommendAppUtils = RecommendAppUtils.newInstance(this);
        //绑定并开启服务
        mRecommendAppUtils.startService(RecommendAppDialog.this);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (viewArrayList != null) {
            // Only the two page types are refreshed; any other view is skipped.
            for (int i = 0; i < viewArrayList.size(); i++) {
                View view = viewArrayList.get(i);
                if (view instanceof RecommendViewOne) {
                    ((RecommendViewOne) view).refreshData();
                } else if (view instanceof RecommendViewTwo) {
                    ((RecommendViewTwo) view).refreshData();
                }
            }
        }
    }

    public void initFragment() {
        // Page count: 8 items gives 1, 17 gives (17 - 8) / 9 + 1 = 2, and 20 gives 12 / 9 + 2 = 3.
        if (mAppItems != null && mAppItems.size() != 0) {

            if (mAppItems.size() <= EACH_PAGE_NUM - 1) {
                mPageCount = 1;
            } else if ((mAppItems.size() - (EACH_PAGE_NUM - 1)) % EACH_PAGE_NUM == 0) {
                mPageCount = (mAppItems.size() - (EACH_PAGE_NUM - 1)) / EACH_PAGE_NUM + 1;
            } else {
                mPageCount = (mAppItems.size() - (EACH_PAGE_NUM - 1)) / EACH_PAGE_NUM + 2;
            }
        }

        viewArrayList = new ArrayList<View>();
        if (mAppItems != null && mAppItems.size() != 0) {
            RecommendViewOne fragmentOne = new RecommendViewOne(this, mAppItems);
            viewArrayList.add(fragmentOne);
        }


        // For 20 items, page 2 takes indexes 8 to 16 and page 3 takes 17 to 19. The max clamp
        // stops the last page at the list end.
        for (int i = 1, index = (EACH_PAGE_NUM - 1); i < mPageCount; i++) {


            ArrayList<AppDataItem> items = new ArrayList<AppDataItem>();

            for (int j = index, max = index + EACH_PAGE_NUM > mAppItems.size() ? mAppItems.size() : index + EACH_PAGE_NUM; j < max; j++) {
                // Null entries are skipped, so a later page can hold fewer than nine items.
                if (mAppItems.get(j) != null) {
                    items.add(mAppItems.get(j));
                }

            }

            index += EACH_PAGE_NUM;
            RecommendViewTwo fragmentTwo = new RecommendViewTwo(this, items);
            viewArrayList.add(fragmentTwo);

        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        //退出界面解除绑定
        mRecommendAppUtils.unbindService(RecommendAppDialog.this);
    }

    /**
     * Super is not called: back closes the screen only for "click", or for "quit" with RESULT_OK.
     * Any other value keeps it open.
     */
    @Override
    public void onBackPressed() {

        if ("click".equals(sign)) {
            finish();
        } else if ("quit".equals(sign)) {
            setResult(RESULT_OK);
            finish();
        }

    }
}
