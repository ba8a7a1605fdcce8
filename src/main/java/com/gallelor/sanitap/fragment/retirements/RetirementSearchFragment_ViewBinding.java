/*
 * Connects RetirementSearchFragment's four view fields to views in the inflated layout, and clears
 * them again. The constructor looks up each id under the given root and casts the result to the
 * field's type. unbind nulls the fields and may be called only once.
 */
package com.gallelor.sanitap.fragment.retirements;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public class RetirementSearchFragment_ViewBinding implements Unbinder {
  private RetirementSearchFragment target;

  @UiThread
  public RetirementSearchFragment_ViewBinding(RetirementSearchFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, if the id is absent or the view has another
    // type.
    target._sgAvailability = Utils.findRequiredViewAsType(source, R.id.sg_availability, "field '_sgAvailability'", SegmentedGroup.class);
    target._tilMinPrice = Utils.findRequiredViewAsType(source, R.id.til_min_price, "field '_tilMinPrice'", TextInputLayout.class);
    target._tilMaxPrice = Utils.findRequiredViewAsType(source, R.id.til_max_price, "field '_tilMaxPrice'", TextInputLayout.class);
    target._lstServices = Utils.findRequiredViewAsType(source, R.id.lst_available_services, "field '_lstServices'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RetirementSearchFragment target = this.target;
    // A second call throws, because the target reference was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._sgAvailability = null;
    target._tilMinPrice = null;
    target._tilMaxPrice = null;
    target._lstServices = null;
  }
}
