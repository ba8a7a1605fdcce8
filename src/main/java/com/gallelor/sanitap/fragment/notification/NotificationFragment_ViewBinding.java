/*
 * Wires a NotificationFragment to its layout by filling four view fields by id and routing
 * delete-button clicks to the fragment's onClick. The button view is kept in a field so that
 * unbind can remove its listener after the fragment fields are nulled. After unbind the fragment
 * holds no bound views, and calling unbind a second time throws.
 */
package com.gallelor.sanitap.fragment.notification;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;

public class NotificationFragment_ViewBinding implements Unbinder {
  private NotificationFragment target;

  private View btnDeleteView;

  @UiThread
  public NotificationFragment_ViewBinding(final NotificationFragment target, View source) {
    this.target = target;

    target._imgType = Utils.findRequiredViewAsType(source, R.id.img_type, "field '_imgType'", ImageView.class);
    target._txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field '_txtTitle'", TextView.class);
    target._txtBody = Utils.findRequiredViewAsType(source, R.id.txt_body, "field '_txtBody'", TextView.class);
    target._txtDate = Utils.findRequiredViewAsType(source, R.id.txt_date, "field '_txtDate'", TextView.class);
    View view;
    // The description names the bound method rather than a field, so a missing btn_delete produces
    // an error pointing at onClick.
    view = Utils.findRequiredView(source, R.id.btn_delete, "method 'onClick'");
    btnDeleteView = view;
    // The debouncing wrapper ignores a repeat tap that arrives before the previous click has been
    // handled, so a double tap does not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._imgType = null;
    target._txtTitle = null;
    target._txtBody = null;
    target._txtDate = null;

    // Detaching the listener stops the button from keeping a path back to the fragment through the
    // captured target.
    btnDeleteView.setOnClickListener(null);
    btnDeleteView = null;
  }
}
