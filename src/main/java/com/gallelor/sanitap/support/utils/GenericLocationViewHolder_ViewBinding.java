/*
 * Does the ButterKnife binding for GenericLocationViewHolder. The constructor looks up each row
 * view by id inside the source view and stores it in the holder's fields. unbind later clears
 * those fields and drops the holder reference.
 */
package com.gallelor.sanitap.support.utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;

public class GenericLocationViewHolder_ViewBinding implements Unbinder {
  private GenericLocationViewHolder target;

  @UiThread
  public GenericLocationViewHolder_ViewBinding(GenericLocationViewHolder target, View source) {
    this.target = target;

    // Required lookups fail with an exception that names the field when the id is absent from the
    // layout or the view has a different type.
    target.icon = Utils.findRequiredViewAsType(source, R.id.img_row_generic_location_icon, "field 'icon'", ImageView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_row_generic_location_title, "field 'txtTitle'", TextView.class);
    target.txtSubtitle = Utils.findRequiredViewAsType(source, R.id.txt_row_generic_location_subtitle, "field 'txtSubtitle'", TextView.class);
    target.txtDistance = Utils.findRequiredViewAsType(source, R.id.txt_row_generic_location_distance, "field 'txtDistance'", TextView.class);
    // The option images use optional lookups, which leave the field null instead of failing when
    // the layout lacks them.
    target.imgOption1= Utils.findOptionalViewAsType(source, R.id.img_row_generic_location_option1, "field 'imgOption1'", ImageView.class);
    target.imgOption2 = Utils.findOptionalViewAsType(source, R.id.img_row_generic_location_option2, "field 'imgOption2'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GenericLocationViewHolder target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.txtTitle = null;
    target.txtSubtitle = null;
    target.txtDistance = null;
    target.imgOption1 = null;
    target.imgOption2 = null;
  }
}
