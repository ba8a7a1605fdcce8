/*
 * Fills NotificationIndexFragment's empty-message text, expandable list and swipe-refresh layout
 * by id. The fragment relies on all three in onViewCreated and updateNotifications. unbind nulls
 * them and the fragment reference, and a second unbind throws.
 */
package com.gallelor.sanitap.fragment.notification;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;

public class NotificationIndexFragment_ViewBinding implements Unbinder {
  private NotificationIndexFragment target;

  @UiThread
  public NotificationIndexFragment_ViewBinding(NotificationIndexFragment target, View source) {
    this.target = target;

    target._txtNoMessage = Utils.findRequiredViewAsType(source, R.id.txt_no_message, "field '_txtNoMessage'", TextView.class);
    target._lstMessages = Utils.findRequiredViewAsType(source, R.id.lst_messages, "field '_lstMessages'", ExpandableListView.class);
    // As with the other fields, a missing view or a view of another type throws here, when the
    // binding is constructed.
    target._srl = Utils.findRequiredViewAsType(source, R.id.srl, "field '_srl'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationIndexFragment target = this.target;
    // A null target means unbind has already run, since the first call clears it just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._txtNoMessage = null;
    target._lstMessages = null;
    target._srl = null;
  }
}
