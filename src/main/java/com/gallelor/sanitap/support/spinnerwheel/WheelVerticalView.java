/*
 * Builds at most five child views around the current item and stacks them as rows centred on the
 * view's middle. buildItems runs from both onMeasure and onLayout, but it does work only while the
 * base class marks the layout invalid, which setCurrentItem and adapter changes do. The wheel
 * takes every touch from its children and its parent.
 */
package com.gallelor.sanitap.support.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.gallelor.sanitap.support.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: the current item sits in the middle row between two lines, with its
 * neighbours above and below. Dragging up or down moves the current item one item for every row
 * height travelled.
 */
public class WheelVerticalView extends AbstractWheel {

    /** Rows shown: the current item and two on each side. */
    private static final int VISIBLE_ITEMS = 5;

    /**
     * Adapter index of each child, in child order; onLayout uses it to offset each child from the
     * current item.
     */
    private final List<Integer> childItems = new ArrayList<>();
    private final Paint linePaint = new Paint();
    /**
     * Starts at 40dp and only grows, to the tallest child measured; it sets both the row pitch and
     * the wanted height of five rows.
     */
    private int itemHeight;
    /**
     * This and downItem record the gesture's start, so each move is measured from the down event
     * rather than the last move and rounding does not build up.
     */
    private float downY;
    private int downItem;

    public WheelVerticalView(Context context) {
        super(context);
        init();
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        linePaint.setColor(0xFF757575);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        itemHeight = Math.round(40 * getResources().getDisplayMetrics().density);
    }

    /** Puts the views of the items around the current one on the wheel, reusing the old ones. */
    private void buildItems() {
        if (!itemsLayoutInvalid) {
            return;
        }
        itemsLayoutInvalid = false;
        for (int i = 0; i < getChildCount(); i++) {
            recycledItems.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        childItems.clear();

        WheelViewAdapter adapter = getViewAdapter();
        int count = getItemsCount();
        int half = VISIBLE_ITEMS / 2;
        // With the current item at 7, indexes 5 to 9 are requested; indexes outside 0 to count-1
        // are skipped, so item 0 gets at most three rows, itself and two below.
        for (int index = getCurrentItem() - half; index <= getCurrentItem() + half; index++) {
            if (adapter == null || index < 0 || index >= count) {
                continue;
            }
            View cached = recycledItems.isEmpty() ? null : recycledItems.remove(0);
            View item = adapter.getItem(index, cached, this);
            // A null view adds neither a child nor a childItems entry, so both lists stay in step.
            if (item == null) {
                continue;
            }
            // A reused view may still have another parent, and adding a view that already has one
            // throws.
            if (item.getParent() != null) {
                ((android.view.ViewGroup) item.getParent()).removeView(item);
            }
            item.setAlpha(index == getCurrentItem() ? 1f : 0.4f);
            LayoutParams params = item.getLayoutParams();
            // Passing true adds the child without requesting another layout, which matters because
            // this runs during measure or layout.
            addViewInLayout(item, -1, params != null ? params : generateDefaultLayoutParams(), true);
            childItems.add(index);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        buildItems();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int maxWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = Math.max(itemHeight, child.getMeasuredHeight());
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
        }
        // The wanted height is five rows, for example 200 pixels for 40-pixel rows, and
        // resolveSize reduces it when the parent allows less.
        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        buildItems();
        // With a height of 200 and 40-pixel rows, the middle row's top is 80, so the item two
        // after the current one is placed at 160, and shorter children are centred within their
        // row.
        int centreTop = (getHeight() - itemHeight) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = centreTop + (childItems.get(i) - getCurrentItem()) * itemHeight
                    + (itemHeight - child.getMeasuredHeight()) / 2;
            child.layout(0, top, getWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float centreTop = (getHeight() - itemHeight) / 2f;
        canvas.drawLine(0, centreTop, getWidth(), centreTop, linePaint);
        canvas.drawLine(0, centreTop + itemHeight, getWidth(), centreTop + itemHeight, linePaint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for the down event means no further events of that gesture arrive.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downItem = getCurrentItem();
                ViewParent parent = getParent();
                if (parent != null) {
                    // The parent is told not to intercept, so a scrolling container does not take
                    // over a vertical drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Dragging up brings the following items into the middle row.
                int steps = Math.round((downY - event.getY()) / itemHeight);
                // For example, with 40-pixel rows a 70-pixel upward drag gives round(1.75) = 2 and
                // moves two items on; setCurrentItem clamps the result and does nothing when the
                // item is unchanged.
                setCurrentItem(downItem + steps);
                return true;
            default:
                return true;
        }
    }
}
