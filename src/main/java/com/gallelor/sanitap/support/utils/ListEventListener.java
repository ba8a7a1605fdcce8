/*
 * Groups the item click, long click and scroll listener interfaces so one subclass object can be
 * registered for all three.
 */
package com.gallelor.sanitap.support.utils;

import android.widget.AbsListView;
import android.widget.AdapterView;

public abstract class ListEventListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {


}
