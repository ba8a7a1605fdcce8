/*
 * Binds and clears the five view fields of a RetirementStructureVH. The constructor looks each one
 * up by id in the row view, and unbind drops the holder and sets every field to null.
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

public class RetirementStructureVH_ViewBinding implements Unbinder {
  private RetirementStructureVH target;

  @UiThread
  public RetirementStructureVH_ViewBinding(RetirementStructureVH target, View source) {
    this.target = target;

    target.txtDistance = Utils.findRequiredViewAsType(source, R.id.txt_distance, "field 'txtDistance'", TextView.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txtName'", TextView.class);
    target.txtAddress = Utils.findRequiredViewAsType(source, R.id.txt_address, "field 'txtAddress'", TextView.class);
    // The availability image is looked up as an ImageView, so any other view class under this id
    // makes binding throw.
    target.imgAvailability = Utils.findRequiredViewAsType(source, R.id.img_availability, "field 'imgAvailability'", ImageView.class);
    target.txtAvailability = Utils.findRequiredViewAsType(source, R.id.txt_availability, "field 'txtAvailability'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RetirementStructureVH target = this.target;
    // Rejects a second unbind, because the first call sets the target reference to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtDistance = null;
    target.txtName = null;
    target.txtAddress = null;
    target.imgAvailability = null;
    target.txtAvailability = null;
  }
}
