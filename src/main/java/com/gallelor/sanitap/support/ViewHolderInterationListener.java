/*
 * Receives taps and long presses on list items, identified by their position.
 */
package com.gallelor.sanitap.support;

public interface ViewHolderInterationListener {
    void onItemClick(int position);
    boolean onItemLongClick(int position);
}
