/*
 * Places every adapter item side by side at its own width, inside a view as wide as its parent
 * offers and as tall as its tallest child. The content is moved with scrollTo. setAdapter builds
 * all children at once, without recycling. The gesture detector turns drags into a clamped
 * horizontal scroll and taps into performItemClick.
 */
package com.elvatra.newphotolab.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row of the adapter's views. A drag scrolls it; a tap reports the
 * tapped view's position and id to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private final GestureDetector gestureDetector;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector receive the scroll and tap events that
                // follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Example: children ending at 900 px in a 600 px view allow scrolling from 0 to
                // 300. Content narrower than the view gives 0, so it does not scroll.
                int maxScroll = Math.max(0, contentWidth() - getWidth());
                // distanceX is the finger's movement since the last scroll event and is positive
                // when the finger moves left, so the content follows the finger.
                scrollTo(Math.max(0, Math.min(maxScroll, getScrollX() + (int) distanceX)), 0);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Adds the scroll offset because children are laid out in content coordinates,
                // while the tap is in the view's coordinates.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // The child index is used as the adapter position, which holds because
                        // setAdapter adds children in adapter order.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Makes one child per item and scrolls back to the start.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // The InLayout calls change the children without a layout pass per child; the single
        // requestLayout below lays them all out at once.
        removeAllViewsInLayout();
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            // A view without layout params gets this view's default params.
            addViewInLayout(child, i, child.getLayoutParams() != null ? child.getLayoutParams() : generateDefaultLayoutParams(), true);
        }
        scrollTo(0, 0);
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private int contentWidth() {
        // The right edge of the last child is the full content width, because onLayout places
        // children from 0 with no gaps.
        return getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An unspecified width lets each child take its own width, whatever this view's width
            // is.
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // The width is what the parent offers; the height is the tallest child's, limited by the
        // height spec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child sits at the top at its measured size, starting where the previous one
            // ended.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
