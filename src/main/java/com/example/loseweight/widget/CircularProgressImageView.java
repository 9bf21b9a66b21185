/*
 * Shows an ImageView's drawable as a pie wedge that grows clockwise from the top. Drawing is
 * clipped to a path from the centre along an arc whose sweep, in degrees, is the current progress.
 * setProgress stores the sweep and triggers a redraw.
 */
package com.example.loseweight.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.example.loseweight.MainActivity;

public class CircularProgressImageView extends ImageView{
    private int mProgress;
    MainActivity.ImageProgressCallback mImageCallback;
    
    private RectF mTmpRect = new RectF();
    private Path mPath = new Path();
    
    public CircularProgressImageView(Context context) {
        super(context);
    }

    public CircularProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Progress is a sweep angle in degrees: 0 draws nothing, 90 a quarter and 360 the full image.
     */
    public void setProgress(int progress){
        mProgress = progress;
        this.invalidate();
    }
    
    public void setImageProgressListener(MainActivity.ImageProgressCallback imgCallback){
        mImageCallback = imgCallback;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        Drawable d = this.getDrawable();
        if(d == null){
            super.onDraw(canvas);
        }else{
            int w = this.getWidth();
            int h = this.getHeight();
            // Rewinding reuses the path object across draws.
            mPath.rewind();
            mTmpRect.set(0 ,0 ,w ,h);
            // The path runs from the centre to the arc start at -90 degrees (top), sweeps
            // mProgress degrees clockwise and closes back to the centre when clipped. Example:
            // with a 100x100 view and 180, the right half is shown.
            mPath.moveTo(w/2, h/2);
            mPath.arcTo(mTmpRect, -90, mProgress);
            canvas.clipPath(mPath);
            super.onDraw(canvas);
            canvas.restore();
        }
    }
}
