/*
 * A RelativeLayout that draws a shadow drawable behind its focused direct child and draws that
 * child last, so it sits above its siblings. requestChildFocus records the child's index and
 * repaints the old and new child areas, widened by the shadow's padding. getChildDrawingOrder uses
 * that index to move the child to the end of the order. drawChild paints the shadow, sized to the
 * child plus padding, before the child itself.
 */
package com.example.loseweight.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.loseweight.R;

public class MetroLayout extends RelativeLayout {

    /**
     * -1 means no child has taken focus yet, so the default drawing order applies.
     */
    private int mFocusChildIndex = -1;

    private Drawable mFocusShadow;
    private Rect mChildRect = new Rect();
    /**
     * The shadow drawable's padding, meaning how far it extends beyond the child on each side.
     */
    private Rect mFocusShadowPaddingRect = new Rect();

    private Rect mChildInvalidateRect = new Rect();


    public MetroLayout(Context context) {
        super(context);
        initMetroLayout(context);
    }

    public MetroLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMetroLayout(context);
    }

    public MetroLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMetroLayout(context);
    }

    private void initMetroLayout(Context context) {
        mFocusShadow = context.getResources().getDrawable(R.drawable.main_item_focused);
        mFocusShadow.getPadding(mFocusShadowPaddingRect);
        // Without this, getChildDrawingOrder is never consulted.
        setChildrenDrawingOrderEnabled(true);
    }
    /**
     * Only children present at call time get the listener.
     */
    public void setChildrenOnclickListener(View.OnClickListener listener) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setOnClickListener(listener);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean drawChild;
        if (child != getFocusedChild()) {
            drawChild = super.drawChild(canvas, child, drawingTime);
        } else {
            // The child's rect is converted into this layout's coordinates.
            child.getDrawingRect(mChildRect);
            offsetDescendantRectToMyCoords(child, mChildRect);
            // Example: a child at (100,50) sized 200x120 with padding 10 on each side gets a
            // shadow drawn at (90,40) sized 220x140.
            final int translateX = mChildRect.left - mFocusShadowPaddingRect.left;
            final int translateY = mChildRect.top - mFocusShadowPaddingRect.top;
            final int boundX = mChildRect.width() + mFocusShadowPaddingRect.left +
                    mFocusShadowPaddingRect.right;
            final int boundY = mChildRect.height() + mFocusShadowPaddingRect.top +
                    mFocusShadowPaddingRect.bottom;
            canvas.save();
            canvas.translate(translateX, translateY);
            mFocusShadow.setBounds(0, 0, boundX, boundY);
            mFocusShadow.draw(canvas);
            canvas.restore();
            // The child is drawn after the shadow so it covers the shadow's centre.
            drawChild = super.drawChild(canvas, child, drawingTime);
        }
        return drawChild;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (mFocusChildIndex == -1) {
            i = super.getChildDrawingOrder(childCount, i);
        } else if (i == childCount - 1) {
            i = mFocusChildIndex;
        } else if (i >= mFocusChildIndex) {
            i++;
        }
        return i;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // Captured before super and before the index is updated. On first focus getChildAt(-1)
        // returns null, so nothing is invalidated.
        final int lastFocusedChild = mFocusChildIndex;
        View last = getChildAt(lastFocusedChild);
        super.requestChildFocus(child, focused);
        mFocusChildIndex = indexOfChild(child);
        if (last != null) {
            last.getDrawingRect(mChildInvalidateRect);
            offsetDescendantRectToMyCoords(last, mChildInvalidateRect);
            // The dirty rect is grown by the shadow padding so the old shadow is erased.
            mChildInvalidateRect.top -= mFocusShadowPaddingRect.top;
            mChildInvalidateRect.bottom += mFocusShadowPaddingRect.bottom;
            mChildInvalidateRect.left -= mFocusShadowPaddingRect.left;
            mChildInvalidateRect.right += mFocusShadowPaddingRect.right;
            invalidate(mChildInvalidateRect);
            // The newly focused child's area, with padding, is repainted so its shadow appears.
            child.getDrawingRect(mChildInvalidateRect);
            offsetDescendantRectToMyCoords(child, mChildInvalidateRect);
            mChildInvalidateRect.top -= mFocusShadowPaddingRect.top;
            mChildInvalidateRect.bottom += mFocusShadowPaddingRect.bottom;
            mChildInvalidateRect.left -= mFocusShadowPaddingRect.left;
            mChildInvalidateRect.right += mFocusShadowPaddingRect.right;
            invalidate(mChildInvalidateRect);
        }
    }

}
