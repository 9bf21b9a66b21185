/*
 * A FrameLayout tile made clickable and focusable in every constructor so it can take key focus.
 * It carries a public shadow flag, read through needShadow. Two private helpers animate the scale
 * to 1.1x over 100 ms and back to 1x over 50 ms. The focus and inflate overrides only delegate to
 * the superclass.
 */
package com.example.loseweight.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MetroItem extends FrameLayout {

    /**
     * Scale used when enlarged, 10 percent larger than normal.
     */
    public final float SCALEOUT_COEFFICIENT = 1.1f;

    public boolean mNeedShadow = false;

    public MetroItem(Context context) {
        super(context);
        initMetroItem();
    }

    public MetroItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMetroItem();
    }

    public MetroItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMetroItem();
    }

    /**
     * Focusable is required for D-pad or keyboard navigation to land on the tile.
     */
    private void initMetroItem() {
        setClickable(true);
        setFocusable(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public boolean needShadow() {
        return mNeedShadow;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {

        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * The annotation marks animate() as needing API 14.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void enLarge() {
        animate()
                .scaleX(SCALEOUT_COEFFICIENT)
                .scaleY(SCALEOUT_COEFFICIENT)
                .setDuration(100)
                .start();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void toNormal() {
        // setListener(null) clears any listener left on the view's shared animator so it does not
        // fire for this animation.
        animate()
                .scaleX(1)
                .scaleY(1)
                .setListener(null)
                .setDuration(50)
                .start();
    }

}
