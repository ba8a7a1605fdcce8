/*
 * Hands the retirements activity its toolbar and title views and sets both fields back to null on
 * unbind. The one-argument constructor searches the window's decor view, and the two-argument one
 * searches any root it is given.
 */
package com.gallelor.sanitap.activity.retirements;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;

/**
 * Assigns the activity's toolbar and custom title view. A missing view or a wrong type throws.
 */
public class RetirementsActivity_ViewBinding implements Unbinder {
  private RetirementsActivity target;

  @UiThread
  public RetirementsActivity_ViewBinding(RetirementsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RetirementsActivity_ViewBinding(RetirementsActivity target, View source) {
    this.target = target;

    target._toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field '_toolbar'", Toolbar.class);
    target._txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field '_txtTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RetirementsActivity target = this.target;
    // Unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on the activity's fields are null, so any code that still touches the toolbar or
    // title must run before unbind.
    target._toolbar = null;
    target._txtTitle = null;
  }
}
