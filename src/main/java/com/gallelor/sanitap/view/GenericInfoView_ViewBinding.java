/*
 * Wires GenericInfoView's caption and value text views to their fields by id, and clears them
 * again on unbind.
 */
package com.gallelor.sanitap.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;

public class GenericInfoView_ViewBinding implements Unbinder {
  private GenericInfoView target;

  @UiThread
  public GenericInfoView_ViewBinding(GenericInfoView target) {
    // With no separate source, the child ids are searched for in the target view itself.
    this(target, target);
  }

  @UiThread
  public GenericInfoView_ViewBinding(GenericInfoView target, View source) {
    this.target = target;

    target._txtCaption = Utils.findRequiredViewAsType(source, R.id.txt_caption, "field '_txtCaption'", TextView.class);
    target._txtValue = Utils.findRequiredViewAsType(source, R.id.txt_value, "field '_txtValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GenericInfoView target = this.target;
    // A second unbind throws, because the first call already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._txtCaption = null;
    target._txtValue = null;
  }
}
