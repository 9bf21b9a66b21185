/*
 * Draws a centred progress bar for a watched-time value, a picture that moves with the progress
 * front, and an end picture with a speech bubble showing one of five messages. It also draws the
 * elapsed time as text. setWatchProgress stores the value and triggers a redraw. onDraw does all
 * the work: it picks small or big drawables by the screen's horizontal dpi, fills the bar by
 * clipping the full progress image at x, and chooses the picture and message by which quarter of
 * the bar x has reached.
 */
package com.example.loseweight;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class CanvasView extends View {
	public Paint mPaintSchedule;
	public Paint mPaintTime;
	public Paint mPaintTextBubble;
	/**
	 * x is the pixel position of the progress front and start_x the bar's left edge; both are
	 * recomputed on every onDraw.
	 */
	public int x = 0;
	public int start_x = 0;
	private long mWatchProgress;
	/**
	 * Holds the time text last built in onDraw.
	 */
	public String mtime;
	private Context mContext;
	private boolean mIsLarger;
	public CanvasView(Context context) {
		super(context);
		mContext = context;
		mIsLarger = isLargerScreen();
		init();
	}

	public CanvasView(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
		mIsLarger = isLargerScreen();
		init();
	}
	
	public void setWatchProgress(long watchProgress){
		this.mWatchProgress = watchProgress;
		// Triggers onDraw again so the new value is shown.
		invalidate();
	}
	
	public boolean isLargerScreen() {
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		// A horizontal density above 362 dpi selects the big drawable set in onDraw.
		if (metric.xdpi > 362) {
			return true;
		} else {
			return false;
		}
	}

	private void init() {
		mPaintSchedule = new Paint();
		mPaintTime = new Paint();
		mPaintTextBubble = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int screeHeight = getHeight();

		// Paints are set up on every draw. setAlpha after setARGB replaces the given alpha with
		// full opacity.
		mPaintSchedule.setARGB(255, 255, 152, 155);
		mPaintSchedule.setAlpha(255);
		mPaintSchedule.setAntiAlias(true);
		
		mPaintTime.setARGB(99, 255, 255, 255);
		mPaintTime.setAlpha(255);
		mPaintTime.setTextSize((int)getResources().getDimension(R.dimen.canvasTextSize));
		
		mPaintTextBubble.setARGB(99,240,81,92);
		mPaintTextBubble.setAlpha(255);
		mPaintTextBubble.setTextSize((int)getResources().getDimension(R.dimen.canvasTextSize));
		getResources();
		BitmapDrawable bmpProgressBkg;
		BitmapDrawable bmpPropress;
		BitmapDrawable bmpFloor;
		BitmapDrawable bmpEndlogo;
		BitmapDrawable bmpProgresslogo;
		BitmapDrawable bmpEndBubble;
		Resources res = getResources();
		if (isLargerScreen()){
			bmpProgressBkg = (BitmapDrawable) res.getDrawable(R.drawable.progressbkgbig);
			bmpPropress = (BitmapDrawable) res.getDrawable(R.drawable.progressbig);
			bmpFloor = (BitmapDrawable) res.getDrawable(R.drawable.floorbig);
			bmpEndlogo = (BitmapDrawable) res.getDrawable(R.drawable.b5big);
			bmpProgresslogo = (BitmapDrawable) res.getDrawable(R.drawable.b1big);
			bmpEndBubble = (BitmapDrawable) res.getDrawable(R.drawable.bubblebig);
		}else{
			bmpProgressBkg = (BitmapDrawable) res.getDrawable(R.drawable.progressbkg);
			bmpPropress = (BitmapDrawable) res.getDrawable(R.drawable.progress);
			bmpFloor = (BitmapDrawable) res.getDrawable(R.drawable.floor);
			bmpEndlogo = (BitmapDrawable) res.getDrawable(R.drawable.b5);
			bmpProgresslogo = (BitmapDrawable) res.getDrawable(R.drawable.b1);
			bmpEndBubble = (BitmapDrawable) res.getDrawable(R.drawable.bubble);
		}
		Bitmap progressBkg = bmpProgressBkg.getBitmap();
		Bitmap Propress = bmpPropress.getBitmap();
		Bitmap Floor = bmpFloor.getBitmap();
		// xs is the filled fraction: 7680 gives 0.5. Values above 15360 give more than 1, which
		// the max_x clamp below absorbs.
		double xs = mWatchProgress/(15360.0);
		// Example: 3725 gives hours "1", remainder "125" and minutes "2". Seconds left over within
		// the minute are not shown.
		String hours = String.valueOf((int)(mWatchProgress/3600));
		String secondinHours = String.valueOf((int)(mWatchProgress%3600));
		String minInseconds = String.valueOf(Integer.parseInt(secondinHours)/60);
		mtime = hours + getResources().getString(R.string.canvas_h)
				+ minInseconds + getResources().getString(R.string.canvas_s);
		
		// The bar is centred. With a view width of 1000 and a bar width of 800, start_x is 100 and
		// max_x is 900, and xs 0.5 gives x 500.
		x = (int)(progressBkg.getWidth()*xs)+((getWidth()-progressBkg.getWidth())/2);
		start_x = (getWidth()-progressBkg.getWidth())/2;
		int max_x = getWidth()-(getWidth()-progressBkg.getWidth())/2;
		if(x>max_x){
			x = max_x;
		}
		Bitmap endLogoPic = bmpEndlogo.getBitmap();
		canvas.drawBitmap(progressBkg, (getWidth()-progressBkg.getWidth())/2, screeHeight/3, mPaintSchedule);
		// Saving, clipping to the left of x and restoring shows only the filled part of the
		// progress image over the background and keeps later drawing unclipped.
		canvas.save();
		
		Bitmap progresslogopic =  bmpProgresslogo.getBitmap();
		canvas.clipRect(0, 0, x, getHeight());
		canvas.drawBitmap(Propress, (getWidth()-progressBkg.getWidth())/2, screeHeight/3, mPaintSchedule);
		canvas.restore();
		canvas.drawBitmap(Floor, (getWidth()-Floor.getWidth())/2, screeHeight/3+progressBkg.getHeight(), mPaintSchedule);
		Bitmap bubble = bmpEndBubble.getBitmap();
		// The bubble is drawn to the right of the end picture's slot, at the top of the view.
		canvas.drawBitmap(bubble ,max_x+endLogoPic.getWidth(), 0, mPaintSchedule);
		
		// The moving picture is chosen by the quarter of the bar that x is in. In the example
		// above, x - start_x is 400 of 800, which falls in the third branch.
		if(x-start_x<(max_x-start_x)/4){
			BitmapDrawable firstpic;
			if(isLargerScreen()){
				firstpic = (BitmapDrawable) getResources().getDrawable(R.drawable.b1big);
			}else{
				firstpic = (BitmapDrawable) getResources().getDrawable(R.drawable.b1);
			}
	    	Bitmap firstpic2 = firstpic.getBitmap();
	    	int bitmapwidth = firstpic2.getWidth();
	    	// Each moving picture is placed so the point 3/5 across its width sits at x.
	    	canvas.drawBitmap(firstpic2, x - bitmapwidth * 3 / 5, 0, mPaintSchedule); 
			canvas.drawBitmap(endLogoPic, max_x, 0, mPaintSchedule);
			// Bubble text starts 10/27 of the bubble's width past the end picture and 27% down the
			// view, with one message per quarter.
			drawMultiline(canvas, getResources().getString(R.string.canvas_1), endLogoPic.getWidth()+max_x+bubble.getWidth()*10/27, screeHeight*27/100, mPaintTextBubble);
		}else if(x-start_x>=(max_x-start_x)/4&&x-start_x<(max_x-start_x)/2){
			BitmapDrawable secondpic;
			if(isLargerScreen()){
				secondpic = (BitmapDrawable) getResources().getDrawable(R.drawable.b2big);
			}else{
				secondpic = (BitmapDrawable) getResources().getDrawable(R.drawable.b2);
			}
			Bitmap secondpic2 = secondpic.getBitmap();
			int bitmapwidth = secondpic2.getWidth();
			canvas.drawBitmap(secondpic2, x - bitmapwidth * 3 / 5, 0, mPaintSchedule);
			canvas.drawBitmap(endLogoPic, max_x, 0, mPaintSchedule);
			drawMultiline(canvas, getResources().getString(R.string.canvas_2), endLogoPic.getWidth()+max_x+bubble.getWidth()*10/27, screeHeight*27/100, mPaintTextBubble);
		}else if(x - start_x >= (max_x - start_x) / 2
				&& x - start_x < (max_x - start_x) * 3 / 4){
			Bitmap picthird;
			BitmapDrawable thirdpic;
			if(isLargerScreen()){
				thirdpic = (BitmapDrawable) getResources().getDrawable(R.drawable.b3big);
			}else{
				thirdpic = (BitmapDrawable) getResources().getDrawable(R.drawable.b3);
			}
			picthird = thirdpic.getBitmap();
			int bitmapwidth = picthird.getWidth();
			canvas.drawBitmap(picthird, x - bitmapwidth * 3 / 5, 0, mPaintSchedule);
			canvas.drawBitmap(endLogoPic, max_x, 0, mPaintSchedule);
			drawMultiline(canvas, getResources().getString(R.string.canvas_3), endLogoPic.getWidth()+max_x+bubble.getWidth()*10/27, screeHeight*27/100, mPaintTextBubble);
		}else if(x - start_x >= (max_x- start_x)*3/4
				&& x - start_x < max_x-start_x){
			Bitmap picfour;
			BitmapDrawable fourpic;
			if(isLargerScreen()){
				fourpic = (BitmapDrawable) getResources().getDrawable(R.drawable.b4big);
			}else{
				fourpic = (BitmapDrawable) getResources().getDrawable(R.drawable.b4);
			}
			picfour = fourpic.getBitmap();
			int bitmapwidth = picfour.getWidth();
			canvas.drawBitmap(picfour, x - bitmapwidth * 3 / 5, 0, mPaintSchedule);
			canvas.drawBitmap(endLogoPic, max_x, 0, mPaintSchedule);
			drawMultiline(canvas, getResources().getString(R.string.canvas_4), endLogoPic.getWidth()+max_x+bubble.getWidth()*10/27, screeHeight*27/100, mPaintTextBubble);
		}else{
			BitmapDrawable fiftpic;
			if(isLargerScreen()){
				fiftpic = (BitmapDrawable) getResources().getDrawable(R.drawable.b6big);
			}else{
				fiftpic = (BitmapDrawable) getResources().getDrawable(R.drawable.b6);
			}
			endLogoPic = fiftpic.getBitmap();	
			canvas.drawBitmap(endLogoPic, max_x, 0, mPaintSchedule);
			drawMultiline(canvas, getResources().getString(R.string.canvas_5), endLogoPic.getWidth()+max_x+bubble.getWidth()*10/27, screeHeight*27/100, mPaintTextBubble);
		}

		// The time label is drawn only while the bar is not full, shifted left of x by a seventh
		// of the b2 picture's width.
		BitmapDrawable firstpic;
		if(isLargerScreen()){
			firstpic = (BitmapDrawable) getResources().getDrawable(R.drawable.b2big);
		}else{
			firstpic = (BitmapDrawable) getResources().getDrawable(R.drawable.b2);
		}
		Bitmap firstpic2 = firstpic.getBitmap();
		int bitmapwidth = firstpic2.getWidth();
		if(x - start_x < max_x - start_x){
			canvas.drawText(mtime, x - bitmapwidth/7, screeHeight/6, mPaintTime);
		}		
	}
	
	/**
	 * Draws each line of str split on \n, moving down by the paint's ascent-plus-descent height
	 * per line. The x and y parameters shadow the fields of the same names.
	 */
	public void drawMultiline(final Canvas canvas, final String str, int x, int y, final Paint paint) {

	    String[] lines = str.split("\n");

	    float txtSize = - paint.ascent() + paint.descent();

	    for (String line: lines) {
	        canvas.drawText(line, x, y, paint);
	        y = (int) (y + txtSize);
	    }
	}

}
