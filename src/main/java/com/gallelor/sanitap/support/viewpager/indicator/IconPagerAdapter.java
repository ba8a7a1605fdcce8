/*
 * Supplies a page count and, for each page index, an icon resource id.
 */
package com.gallelor.sanitap.support.viewpager.indicator;

public interface IconPagerAdapter {

	int getIconResId(int index);

	int getCount();
}
