package com.gallelor.sanitap.support.spinnerwheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views to a wheel. Views may be recycled: getItem and getEmptyItem receive an
 * earlier view to reuse, or null when a new one must be created. Observers registered here are
 * told when the data changes, so the wheel can rebuild its items.
 */
public interface WheelViewAdapter {
    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Get a View that displays an item
     *
     * @param index       item index
     * @param cachedView  a view that can be used
     *                    for item View to improve widget performance.
     *                    if <b>cachedView</b> is <b>null</b>
     *                    then new view needs to be allocated.
     * @param parent
     * @return item View
     */
    public View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * Get a empty View
     *
     * @param cachedView  a view that can be used.
     *                    if <b>cachedView</b> is <b>null</b>
     *                    then new view needs to be allocated.
     * @param parent
     * @return empty View
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered via {@link #registerDataSetObserver}.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
