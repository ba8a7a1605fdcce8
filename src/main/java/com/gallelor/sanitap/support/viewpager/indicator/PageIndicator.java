/*
 * A ViewPager page-change listener that can attach to a pager at an optional initial position,
 * refresh, select an item and take another listener.
 */
package com.gallelor.sanitap.support.viewpager.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener
{
	void setViewPager(ViewPager view);

	void setViewPager(ViewPager view, int initialPosition);

	void notifyDataSetChanged();

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
