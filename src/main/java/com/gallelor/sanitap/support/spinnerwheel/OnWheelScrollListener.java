package com.gallelor.sanitap.support.spinnerwheel;

/**
 * Implement to be told when a wheel starts scrolling and when it stops.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     *
     * @param wheel
     */
    void onScrollingStarted(AbstractWheel wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     *
     * @param wheel
     */
    void onScrollingFinished(AbstractWheel wheel);
}
