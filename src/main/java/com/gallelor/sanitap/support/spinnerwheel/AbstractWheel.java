package com.gallelor.sanitap.support.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.gallelor.sanitap.support.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items supplied by a {@link WheelViewAdapter}. It holds the current item, which always
 * stays within the adapter's items, and tells its {@link OnWheelChangedListener}s when it changes.
 * Subclasses lay the item views out and turn touches into item changes.
 */
public abstract class AbstractWheel extends ViewGroup {

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    /** Item views taken off the wheel, handed back to the adapter for reuse. */
    protected final List<View> recycledItems = new ArrayList<>();
    /** Set when the item views must be rebuilt before the next layout. */
    protected boolean itemsLayoutInvalid = true;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateItemsLayout(false);
        }

        @Override
        public void onInvalidated() {
            invalidateItemsLayout(true);
        }
    };

    public AbstractWheel(Context context) {
        super(context);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        invalidateItemsLayout(true);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    protected int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to the given item, clamped to the adapter's items; the listeners hear of a change.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        int newItem = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
        if (newItem != currentItem) {
            int oldItem = currentItem;
            currentItem = newItem;
            itemsLayoutInvalid = true;
            requestLayout();
            invalidate();
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, oldItem, newItem);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    /**
     * The adapter's data changed: the item views are rebuilt (dropping the cached ones when
     * clearCaches is set) and the current item is brought back within the items.
     */
    public void invalidateItemsLayout(boolean clearCaches) {
        if (clearCaches) {
            recycledItems.clear();
            removeAllViewsInLayout();
        }
        itemsLayoutInvalid = true;
        setCurrentItem(currentItem);
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
}
