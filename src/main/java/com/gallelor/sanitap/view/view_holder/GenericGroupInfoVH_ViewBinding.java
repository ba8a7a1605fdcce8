/*
 * Binds the title and the info container of a GenericGroupInfoVH by id when ButterKnife.bind runs,
 * and sets both to null on unbind.
 */
package com.gallelor.sanitap.view.view_holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;

public class GenericGroupInfoVH_ViewBinding implements Unbinder {
  private GenericGroupInfoVH target;

  @UiThread
  public GenericGroupInfoVH_ViewBinding(GenericGroupInfoVH target, View source) {
    this.target = target;

    target._txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field '_txtTitle'", TextView.class);
    // Both views are required; if either id is missing from the inflated layout, binding throws
    // before setInfo can use them.
    target._layInfoContainer = Utils.findRequiredViewAsType(source, R.id.lay_info_container, "field '_layInfoContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GenericGroupInfoVH target = this.target;
    // Only one unbind is allowed per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._txtTitle = null;
    target._layInfoContainer = null;
  }
}
