/*
 * Looks up the title TextView of a CostGroupInfoVH by id when ButterKnife.bind runs, and sets it
 * to null on unbind. The price views are not bound here, because setInfo finds them itself.
 */
package com.gallelor.sanitap.view.view_holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;

public class CostGroupInfoVH_ViewBinding implements Unbinder {
  private CostGroupInfoVH target;

  @UiThread
  public CostGroupInfoVH_ViewBinding(CostGroupInfoVH target, View source) {
    this.target = target;

    target._txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field '_txtTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CostGroupInfoVH target = this.target;
    // Only one unbind is allowed per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._txtTitle = null;
  }
}
