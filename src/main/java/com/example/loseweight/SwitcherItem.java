/*
 * Builds and drives one page of a four-tile video grid. The constructor inflates the page layout,
 * binds the tiles and stores itself as the root view's tag, so the owning activity can get back to
 * it from the view. setNext or setprev fills the four tiles from a shared item list, starting at
 * index itemline*4. A tile is marked new from a name map read through JsonUtils, and downloaded
 * from its item's video status. Tile clicks, edge DPAD keys and horizontal flings all call back
 * into MainActivity through play, nextPage and prevPage.
 */
package com.example.loseweight;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.loseweight.JavaBean.DataItem;
import com.example.loseweight.utils.JsonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

public class SwitcherItem implements  View.OnClickListener,View.OnTouchListener, GestureDetector.OnGestureListener{
	
	private MainActivity mContext;
	public View mScreenView;
	public LinearLayout head;
	public DisplayImageOptions mOptions;
	public ImageView pic1,pic2,pic3,pic4;
	public TextView text1,text2,text3,text4;
	public LinearLayout l1,l2,l3,l4;
	public ImageView new1,new2,new3,new4;
	public ImageView downloaded1,downloaded2,downloaded3,downloaded4;
	public GestureDetector mGestureDetector; 
	/**
	 * Shared key handler, attached only to the first and last tiles, which sit at the page edges.
	 */
	KeyListener keyListener = new KeyListener();
	/**
	 * Minimum horizontal travel, in pixels, between the down and up events of a fling before it
	 * turns the page.
	 */
	private static final int FLING_MIN_DISTANCE = 50;  
	/**
	 * With zero, any fling with nonzero horizontal speed passes the velocity test, so only the
	 * distance decides.
	 */
	private static final int FLING_MIN_VELOCITY = 0;  
	/**
	 * Maps an item name to a string flag; it is reloaded before every page fill and is the source
	 * of the new badges.
	 */
	private HashMap<String, String> map; 
	private JsonUtils jsonUtils;
	
	public SwitcherItem(MainActivity context) {
		mContext = context;
		mScreenView = LayoutInflater.from(context).inflate(
				R.layout.screenlayout, null);
		viewfinder();
		// The tag lets code holding only the view, such as a ViewSwitcher child, cast getTag back
		// to this object.
		mScreenView.setTag(this);
		mGestureDetector = new GestureDetector(this);
		 mScreenView.setOnTouchListener(this);
		 // Long-clickable makes the view consume the down event itself when onTouch returns false.
		 // The later move and up events then still reach onTouch, so the gesture detector sees the
		 // whole fling.
		 mScreenView.setLongClickable(true);
		
		 // Placeholder images cover the loading, empty-URI and failure cases; images are cached on
		 // disk only, and each fades in over 2000 ms.
		 mOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.image0)
			.showImageForEmptyUri(R.drawable.image0)//根据图片地址加载为空或坏掉时显示图片
			.showImageOnFail(R.drawable.image0)//根据图片加载失败显示的图片
			.cacheInMemory(false)//比存在sd卡中加载快，图片占用内存多
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888)//更加清晰的显示图片，占用更多的内存
			.displayer(new FadeInBitmapDisplayer(2000, false, true, false))
			.build();
		jsonUtils = new JsonUtils(mContext);
	}
	 
	/**
	 * Must run after the layout is inflated. Every tile gets the click and touch listeners, so a
	 * swipe that starts on a tile still reaches the gesture detector.
	 */
	public void viewfinder(){
		l1 = (LinearLayout) mScreenView.findViewById(R.id.l1);
		l2 = (LinearLayout) mScreenView.findViewById(R.id.l2);
		l3 = (LinearLayout) mScreenView.findViewById(R.id.l3);
		l4 = (LinearLayout) mScreenView.findViewById(R.id.l4);
		pic1 = (ImageView) mScreenView.findViewById(R.id.pic1);
		pic2 = (ImageView) mScreenView.findViewById(R.id.pic2);
		pic3 = (ImageView) mScreenView.findViewById(R.id.pic3);
		pic4 = (ImageView) mScreenView.findViewById(R.id.pic4);
		text1= (TextView) mScreenView.findViewById(R.id.text1);
		text2= (TextView) mScreenView.findViewById(R.id.text2);
		text3= (TextView) mScreenView.findViewById(R.id.text3);
		text4= (TextView) mScreenView.findViewById(R.id.text4);
		new1 = (ImageView) mScreenView.findViewById(R.id.new1);
		new2 = (ImageView) mScreenView.findViewById(R.id.new2);
		new3 = (ImageView) mScreenView.findViewById(R.id.new3);
		new4 = (ImageView) mScreenView.findViewById(R.id.new4);
		downloaded1 = (ImageView) mScreenView.findViewById(R.id.downloaded1);
		downloaded2 = (ImageView) mScreenView.findViewById(R.id.downloaded2);
		downloaded3 = (ImageView) mScreenView.findViewById(R.id.downloaded3);
		downloaded4 = (ImageView) mScreenView.findViewById(R.id.downloaded4);
		
		l1.setOnClickListener(this);
		l2.setOnClickListener(this);
		l3.setOnClickListener(this);
		l4.setOnClickListener(this);
		 l1.setOnKeyListener(keyListener);
		 l4.setOnKeyListener(keyListener);
		 // Tiles are long-clickable for the same reason as the root view: they keep receiving a
		 // gesture's move and up events after the down.
		 l1.setOnTouchListener(this);
		 l1.setLongClickable(true);
		 l2.setOnTouchListener(this);
		 l2.setLongClickable(true);
		 l3.setOnTouchListener(this);
		 l3.setLongClickable(true);
		 l4.setOnTouchListener(this);
		 l4.setLongClickable(true);   
	}
	
	
	/**
	 * Only key-down presses act, so one DPAD press turns one page, not one on down and one on up.
	 * Left on the first tile goes back a page and right on the last tile goes forward. Returning
	 * true consumes the key so focus stays put; any other key or tile returns false and normal
	 * focus handling runs.
	 */
	public class KeyListener implements View.OnKeyListener{
 		@Override
 		public boolean onKey(View v, int keyCode, KeyEvent event) {
 			switch(v.getId()){
 			case R.id.l1:
		 		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN){
			 			mContext.prevPage();
			 		return true;
		 		}
		 		break;
		 	case R.id.l4:
		 		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN){
		 			mContext.nextPage();
		 			return true;
		 		}
		 		break;
 			}
 		return false;
 		}
 		
 	}

	@Override
	public void onClick(View v) {
		// The tile position 0 to 3 goes to play, which adds the page offset. The badge is hidden
		// at once, but the stored map is unchanged, so the next fill shows it again if the map
		// still flags that name.
		switch(v.getId()){
		case R.id.l1:
			mContext.play(0);
			new1.setVisibility(View.GONE);
			break;
		case R.id.l2:
			mContext.play(1);
			new2.setVisibility(View.GONE);
			break;
		case R.id.l3:
			mContext.play(2);
			new3.setVisibility(View.GONE);
			break;
		case R.id.l4:
			mContext.play(3);
			new4.setVisibility(View.GONE);
			break;
		}
		
	}
	
	/**
	 * Replaces the map with whatever parseJson returns, which may be null; a null map leaves every
	 * new badge as it was.
	 */
	private void getOldVideo(){
		map = jsonUtils.parseJson();
	}
	
	/**
	 * Resets all four tiles to visible and all downloaded badges to gone, then fills tile k from
	 * items[itemline*4+k]. A tile past the end of the list becomes INVISIBLE, not GONE, so the
	 * grid keeps its layout. Example: itemline 2 with 10 items fills tiles 1 and 2 from indices 8
	 * and 9 and hides tiles 3 and 4.
	 */
	public void setNext(int itemline,ArrayList<DataItem> items){
		getOldVideo();
		l1.setVisibility(View.VISIBLE);
		l2.setVisibility(View.VISIBLE);
		l3.setVisibility(View.VISIBLE);
		l4.setVisibility(View.VISIBLE);
		downloaded1.setVisibility(View.GONE);
		downloaded2.setVisibility(View.GONE);
		downloaded3.setVisibility(View.GONE);
		downloaded4.setVisibility(View.GONE);
		if(items.size()>itemline*4){
			text1.setText(items.get(itemline*4).getName());
			ImageLoader.getInstance().displayImage(items.get(itemline*4).getPic(),pic1, mOptions);
			if(map!=null){
				// The item name is the lookup key. Only the exact string "true" shows the badge,
				// and calling equals on the literal also handles a missing key that returns null.
				if("true".equals(map.get(items.get(itemline * 4).getName()))){
					new1.setVisibility(View.VISIBLE);
				}else{
					new1.setVisibility(View.GONE);
				}
			}
			// A video status of 0 shows the downloaded badge. All badges were cleared above, so a
			// reused page view doesn't carry over the previous page's badge.
			if(items.get(itemline * 4).getVideoStatus() == 0){
				downloaded1.setVisibility(View.VISIBLE);
			}
			
		}
		else{
			l1.setVisibility(View.INVISIBLE);
		}
		if(items.size()>itemline*4+1){
			text2.setText(items.get(itemline*4+1).getName());
			ImageLoader.getInstance().displayImage(items.get(itemline*4+1).getPic(),pic2, mOptions);
			if(map!=null){
				if("true".equals(map.get(items.get(itemline * 4+1).getName()))){
					new2.setVisibility(View.VISIBLE);
				}else{
					new2.setVisibility(View.GONE);
				}
			}
			if(items.get(itemline * 4+1).getVideoStatus() == 0){
				downloaded2.setVisibility(View.VISIBLE);
			}
		}
		else{
			l2.setVisibility(View.INVISIBLE);
		}
		if(items.size()>itemline*4+2){
			text3.setText(items.get(itemline*4+2).getName());
			ImageLoader.getInstance().displayImage(items.get(itemline*4+2).getPic(),pic3, mOptions);
			if(map!=null){
				if("true".equals(map.get(items.get(itemline * 4+2).getName()))){
					new3.setVisibility(View.VISIBLE);
				}else{
					new3.setVisibility(View.GONE);
				}
			}
			if(items.get(itemline * 4+2).getVideoStatus() == 0){
				downloaded3.setVisibility(View.VISIBLE);
			}
		}
		else{
			l3.setVisibility(View.INVISIBLE);
		}
		if(items.size()>itemline*4+3){
			text4.setText(items.get(itemline*4+3).getName());
			ImageLoader.getInstance().displayImage(items.get(itemline*4+3).getPic(),pic4, mOptions);
			if(map!=null){
				if("true".equals(map.get(items.get(itemline * 4+3).getName()))){
					new4.setVisibility(View.VISIBLE);
				}else{
					new4.setVisibility(View.GONE);
				}
			}
			if(items.get(itemline * 4+3).getVideoStatus() == 0){
				downloaded4.setVisibility(View.VISIBLE);
			}
		}
		else{
			l4.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/**
	 * Fills the tiles exactly as setNext does, plus a verbose log of the first item's video
	 * status; the activity calls it for the backward page turn.
	 */
	public void setprev(int itemline,ArrayList<DataItem> items){
		getOldVideo();
		
		l1.setVisibility(View.VISIBLE);
		l2.setVisibility(View.VISIBLE);
		l3.setVisibility(View.VISIBLE);
		l4.setVisibility(View.VISIBLE);
		downloaded1.setVisibility(View.GONE);
		downloaded2.setVisibility(View.GONE);
		downloaded3.setVisibility(View.GONE);
		downloaded4.setVisibility(View.GONE);
		if(items.size()>itemline*4){
			text1.setText(items.get(itemline*4).getName());
			ImageLoader.getInstance().displayImage(items.get(itemline*4).getPic(),pic1, mOptions);
			if(map!=null){
				if("true".equals(map.get(items.get(itemline * 4).getName()))){
					new1.setVisibility(View.VISIBLE);
				}else{
					new1.setVisibility(View.GONE);
				}
			}
			Log.v("sample_dev", "items.get(itemline * 4).getVideoStatus()"+items.get(itemline * 4).getVideoStatus());
			if(items.get(itemline * 4).getVideoStatus() == 0){
				downloaded1.setVisibility(View.VISIBLE);
			}
			
		}
		else{
			l1.setVisibility(View.INVISIBLE);
		}
		if(items.size()>itemline*4+1){
			text2.setText(items.get(itemline*4+1).getName());
			ImageLoader.getInstance().displayImage(items.get(itemline*4+1).getPic(),pic2, mOptions);
			if(map!=null){
				if("true".equals(map.get(items.get(itemline * 4+1).getName()))){
					new2.setVisibility(View.VISIBLE);
				}else{
					new2.setVisibility(View.GONE);
				}
			}
			if(items.get(itemline * 4+1).getVideoStatus() == 0){
				downloaded2.setVisibility(View.VISIBLE);
			}
		}
		else{
			l2.setVisibility(View.INVISIBLE);
		}
		if(items.size()>itemline*4+2){
			text3.setText(items.get(itemline*4+2).getName());
			ImageLoader.getInstance().displayImage(items.get(itemline*4+2).getPic(),pic3, mOptions);
			if(map!=null){
				if("true".equals(map.get(items.get(itemline * 4+2).getName()))){
					new3.setVisibility(View.VISIBLE);
				}else{
					new3.setVisibility(View.GONE);
				}
			}
			if(items.get(itemline * 4+2).getVideoStatus() == 0){
				downloaded3.setVisibility(View.VISIBLE);
			}
		}
		else{
			l3.setVisibility(View.INVISIBLE);
		}
		if(items.size()>itemline*4+3){
			text4.setText(items.get(itemline*4+3).getName());
			ImageLoader.getInstance().displayImage(items.get(itemline*4+3).getPic(),pic4, mOptions);
			if(map!=null){
				if("true".equals(map.get(items.get(itemline * 4+3).getName()))){
					new4.setVisibility(View.VISIBLE);
				}else{
					new4.setVisibility(View.GONE);
				}
			}
			if(items.get(itemline * 4+3).getVideoStatus() == 0){
				downloaded4.setVisibility(View.VISIBLE);
			}
		}
		else{
			l4.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns the detector's result, so the event counts as consumed only when the detector
	 * reports it handled.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i("touch", "touch");
		return mGestureDetector.onTouchEvent(event);  
	}


	/**
	 * Returning false here doesn't stop fling detection, because the long-clickable view consumes
	 * the down event itself.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		
		return false;
	}


	/**
	 * e1 is the gesture's down event and e2 its up event. Example: down at x=300 and up at x=200
	 * gives 100 > 50, a leftward swipe, so the next page shows. The reverse swipe shows the
	 * previous page, and a 40-pixel swipe does nothing.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) { //左滑动
			mContext.nextPage();
        } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) { //右滑动
        	mContext.prevPage();
        }  
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	/**
	 * The remaining callbacks are empty, so scrolls, presses and taps are left to the views' own
	 * click handling.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}


	@Override
	public void onShowPress(MotionEvent e) {
		
	}


	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}


}
