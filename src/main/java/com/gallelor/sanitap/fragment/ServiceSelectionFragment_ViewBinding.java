/*
 * Assigns ServiceSelectionFragment's two icon fields by id when it is constructed. unbind nulls
 * those fields and drops the fragment reference, so the fields are usable only between the two
 * calls.
 */
package com.gallelor.sanitap.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;

public class ServiceSelectionFragment_ViewBinding implements Unbinder {
  private ServiceSelectionFragment target;

  @UiThread
  public ServiceSelectionFragment_ViewBinding(ServiceSelectionFragment target, View source) {
    this.target = target;

    // The lookup throws if the id is missing or is not an ImageView. The quoted text names the
    // field in that error.
    target.imgMenuLucky = Utils.findRequiredViewAsType(source, R.id.icon_menu_lucky, "field 'imgMenuLucky'", ImageView.class);
    target.imgMenuReports = Utils.findRequiredViewAsType(source, R.id.icon_menu_reports, "field 'imgMenuReports'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ServiceSelectionFragment target = this.target;
    // Clearing target on the first call makes a second unbind fail here instead of silently
    // repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgMenuLucky = null;
    target.imgMenuReports = null;
  }
}
