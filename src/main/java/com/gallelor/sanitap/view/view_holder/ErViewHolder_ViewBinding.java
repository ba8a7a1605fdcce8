/*
 * Binds and clears the views of an ErViewHolder. The constructor looks up three required views and
 * two optional ones by id in the row view, and unbind sets all five fields back to null.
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

public class ErViewHolder_ViewBinding implements Unbinder {
  private ErViewHolder target;

  @UiThread
  public ErViewHolder_ViewBinding(ErViewHolder target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.img_row_er, "field 'icon'", ImageView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_row_er_label, "field 'txtTitle'", TextView.class);
    target.txtDistance = Utils.findRequiredViewAsType(source, R.id.txt_row_er_distance, "field 'txtDistance'", TextView.class);
    // The optional lookups leave the field null instead of throwing when the id is not in the row,
    // which matches the @Nullable fields.
    target.imgOption1 = Utils.findOptionalViewAsType(source, R.id.img_row_er_option1, "field 'imgOption1'", ImageView.class);
    target.imgOption2 = Utils.findOptionalViewAsType(source, R.id.img_row_er_option2, "field 'imgOption2'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ErViewHolder target = this.target;
    // Throws if this binding has already been unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.txtTitle = null;
    target.txtDistance = null;
    target.imgOption1 = null;
    target.imgOption2 = null;
  }
}
