/*
 * Binds the four views of a NotificationViewHolder by id when ButterKnife.bind runs, and sets them
 * to null on unbind. After unbind, setNotification would hit null fields.
 */
package com.gallelor.sanitap.view.view_holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;

public class NotificationViewHolder_ViewBinding implements Unbinder {
  private NotificationViewHolder target;

  @UiThread
  public NotificationViewHolder_ViewBinding(NotificationViewHolder target, View source) {
    this.target = target;

    // All four lookups are required, so a row layout missing any of these ids makes binding throw
    // an exception that names the field.
    target._imgType = Utils.findRequiredViewAsType(source, R.id.img_type, "field '_imgType'", ImageView.class);
    target._txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field '_txtTitle'", TextView.class);
    target._txtBody = Utils.findRequiredViewAsType(source, R.id.txt_body, "field '_txtBody'", TextView.class);
    target._txtDate = Utils.findRequiredViewAsType(source, R.id.txt_date, "field '_txtDate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationViewHolder target = this.target;
    // Unbinding twice throws, because the first call clears the reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._imgType = null;
    target._txtTitle = null;
    target._txtBody = null;
    target._txtDate = null;
  }
}
