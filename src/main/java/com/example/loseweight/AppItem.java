/*
 * A focusable, clickable tile showing one recommended app: its icon, loaded through Universal
 * Image Loader, its name, a badge for installed or downloaded state, and a circular
 * download-progress overlay. Every constructor stores the context and calls initView, which
 * inflates one of two layouts into this view and looks up the child views. setViewData must be
 * called before a click or showFlagLogo, since both read mAppDataItem. A click passes the tile
 * itself to RecommendAppUtils.installAppOrOpenIt and logs an analytics event. The show, hide and
 * set progress methods only change the overlay views.
 */
package com.example.loseweight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.loseweight.JavaBean.AppDataItem;
import com.example.loseweight.utils.RecommendAppUtils;
import com.example.loseweight.widget.CircularProgressImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class AppItem extends LinearLayout implements View.OnClickListener {
	private ImageView mAppIcon;
	private ImageView mAppDownloadBg;
	private ImageView mAppInstalled;
	private TextView mAppName;
	private CircularProgressImageView mDownloadProgress;
	public AppDataItem mAppDataItem;
	private Context mContext;
	private DisplayImageOptions mOptions;
	private RecommendAppUtils mRecommendAppUtils;
	private LayoutInflater mInflater;

	public AppItem(Context context) {
		super(context);
		this.mContext = context;
		initView(0);
	}

	public AppItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// isBigImg is read from the XML attributes before inflation so the right layout is chosen.
		// The TypedArray is recycled once read.
		TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.AppItem);
        // The value 1 selects the big layout and any other value the normal one.
        int isBigImg =  a.getInt(R.styleable.AppItem_isBigImg, 0);
        a.recycle();
        initView(isBigImg);
	}

	public AppItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.AppItem);
        int isBigImg =  a.getInt(R.styleable.AppItem_isBigImg, 0);
        a.recycle();
        initView(isBigImg);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Focus swaps between the selected and normal background colours, so the focused tile
		// stands out.
		if (gainFocus) {
			this.setBackgroundResource(R.color.rec_selected_color);
		} else {
			this.setBackgroundResource(R.color.rec_color);
		}
	}

	public void initView(int isBigImg) {
		mRecommendAppUtils = RecommendAppUtils.newInstance(mContext);
		BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
		// Icons are decoded at their stored pixel size with no density scaling and cached on disc
		// only. A placeholder shows for an empty URI or a failed load.
		decodingOptions.inScaled = false;
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.placeholder)
				.showImageOnFail(R.drawable.placeholder).cacheInMemory(false)
				.cacheOnDisc(true).decodingOptions(decodingOptions)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(isBigImg==1){
			// Inflating with this as root attaches the layout's views under this tile, so the
			// findViewById calls below find them in either layout.
			mInflater.inflate(R.layout.bigappitem, this); 
		}else{
			mInflater.inflate(R.layout.appitem, this); 
		}
		
		this.setBackgroundResource(R.color.rec_color);
		this.setOnClickListener(this);
		mAppIcon = (ImageView) this.findViewById(R.id.img);
		mAppDownloadBg = (ImageView) this.findViewById(R.id.img_download_bg);
		mDownloadProgress = (CircularProgressImageView)this.findViewById(R.id.item_progress);
		// The progress view is drawn in a software layer rather than a hardware-accelerated one.
		mDownloadProgress.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mAppInstalled = (ImageView) this.findViewById(R.id.installed);
		mAppName = (TextView) this.findViewById(R.id.appname);

	}
	
	public void setViewData(AppDataItem item){
		this.mAppDataItem = item;
		ImageLoader.getInstance().displayImage(item.getPic(), 
				mAppIcon, mOptions);
		mAppName.setText(item.getAppName());
		
		showFlagLogo();
	}

	public void showFlagLogo() {
		// Installed takes priority over downloaded. With neither, the badge is GONE and takes no
		// space.
		boolean installed = mRecommendAppUtils.appInstalledOrNot(mContext, mAppDataItem.getPkg());
		boolean downloaded = mRecommendAppUtils.appDownedOrNot(mAppDataItem);
		if(installed){
			mAppInstalled.setVisibility(View.VISIBLE);
			mAppInstalled.setImageResource(R.drawable.rec_installed);
		}else if (downloaded) {
			mAppInstalled.setVisibility(View.VISIBLE);
			mAppInstalled.setImageResource(R.drawable.rec_downloaded);
		} else {
			mAppInstalled.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		mRecommendAppUtils.installAppOrOpenIt(this);
		// The event id is built from the package name; for example, com.a.b becomes tj_dj_com_a_b.
		String refrence = "tj_dj_"
				+ mAppDataItem.getPkg().replace(".", "_");
		MobclickAgent.onEvent(mContext, refrence, mAppDataItem.getPkg());
	}
	
	public void hideDownloadProgress() {
		// INVISIBLE keeps the overlay's space in the layout, so hiding it does not shift the
		// tile's contents.
		mDownloadProgress.setVisibility(View.INVISIBLE);
		mAppDownloadBg.setVisibility(View.INVISIBLE);
	}
	
	public void showDownloadProgress() {
		mDownloadProgress.setVisibility(View.VISIBLE);
		mAppDownloadBg.setVisibility(View.VISIBLE);
	}

	public void setDownLoadProgress(int currentProgress){
		mDownloadProgress.setProgress(currentProgress);
	}

}
