/*
 * Fills and clears the view fields of a plain AnimalViewHolder, in the same way as the
 * RecyclerView version. ButterKnife.bind finds this class by name, the constructor looks up the
 * five views by id in the row view, and unbind sets them to null again.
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

public class AnimalViewHolder_ViewBinding implements Unbinder {
  private AnimalViewHolder target;

  @UiThread
  public AnimalViewHolder_ViewBinding(AnimalViewHolder target, View source) {
    this.target = target;

    // Each lookup is required: a missing id, or a view of another class, throws an exception whose
    // message uses the quoted field description.
    target.icon = Utils.findRequiredViewAsType(source, R.id.img_row_animal_icon, "field 'icon'", CircleImageView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_row_animal_label, "field 'txtTitle'", TextView.class);
    target.txtFindDate = Utils.findRequiredViewAsType(source, R.id.txt_row_animal_finddate, "field 'txtFindDate'", TextView.class);
    target.txtAddress = Utils.findRequiredViewAsType(source, R.id.txt_row_animal_address, "field 'txtAddress'", TextView.class);
    target.txtDistance = Utils.findRequiredViewAsType(source, R.id.txt_row_animal_location_distance, "field 'txtDistance'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnimalViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields makes any later unbind call fail at the check
    // above.
    this.target = null;

    target.icon = null;
    target.txtTitle = null;
    target.txtFindDate = null;
    target.txtAddress = null;
    target.txtDistance = null;
  }
}
