package com.gallelor.sanitap.support.spinnerwheel;

/**
 * Implement to react when a wheel item is clicked; receives the clicked item's index.
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     *
     * @param wheel
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(AbstractWheel wheel, int itemIndex);
}
