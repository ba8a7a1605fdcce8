/*
 * Fills and clears the view fields of an AnimalViewHolderRV. ButterKnife.bind finds this class by
 * name and runs its constructor, which looks up each field's view by id in the row view. Later,
 * unbind drops the holder and sets every field back to null.
 */
package com.gallelor.sanitap.view.view_holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AnimalViewHolderRV_ViewBinding implements Unbinder {
  private AnimalViewHolderRV target;

  @UiThread
  public AnimalViewHolderRV_ViewBinding(AnimalViewHolderRV target, View source) {
    this.target = target;

    // Fails with an exception naming the field if the id is missing from the row or the view is
    // not a CircleImageView.
    target.icon = Utils.findRequiredViewAsType(source, R.id.img_row_animal_icon, "field 'icon'", CircleImageView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_row_animal_label, "field 'txtTitle'", TextView.class);
    target.txtFindDate = Utils.findRequiredViewAsType(source, R.id.txt_row_animal_finddate, "field 'txtFindDate'", TextView.class);
    target.txtAddress = Utils.findRequiredViewAsType(source, R.id.txt_row_animal_address, "field 'txtAddress'", TextView.class);
    target.txtDistance = Utils.findRequiredViewAsType(source, R.id.txt_row_animal_location_distance, "field 'txtDistance'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnimalViewHolderRV target = this.target;
    // A second call to unbind throws here, because the first call clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.txtTitle = null;
    target.txtFindDate = null;
    target.txtAddress = null;
    target.txtDistance = null;
  }
}
