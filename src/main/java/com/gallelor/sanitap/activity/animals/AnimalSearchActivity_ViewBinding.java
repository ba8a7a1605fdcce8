/*
 * Connects AnimalSearchActivity's annotated fields and its OK-button handler to the views of a
 * layout. ButterKnife.bind(this) in the activity builds it from the activity alone, which searches
 * the window's decor view. Each lookup throws if the id is absent or the view has another type.
 * unbind clears the fields and the click listener and may run only once.
 */
package com.gallelor.sanitap.activity.animals;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public class AnimalSearchActivity_ViewBinding implements Unbinder {
  private AnimalSearchActivity target;

  /**
   * Kept so unbind can detach the listener from the same button.
   */
  private View btnRightOption;

  @UiThread
  public AnimalSearchActivity_ViewBinding(AnimalSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AnimalSearchActivity_ViewBinding(final AnimalSearchActivity target, View source) {
    this.target = target;

    View view;
    target._rdgLocation = Utils.findRequiredViewAsType(source, R.id.rdg_location, "field '_rdgLocation'", RadioGroup.class);
    target._edtLocation = Utils.findRequiredViewAsType(source, R.id.edt_address_location, "field '_edtLocation'", EditText.class);
    target.sgGender = Utils.findRequiredViewAsType(source, R.id.sg_gender, "field 'sgGender'", SegmentedGroup.class);
    target.sgAge = Utils.findRequiredViewAsType(source, R.id.sg_age, "field 'sgAge'", SegmentedGroup.class);
    target.edtAge = Utils.findRequiredViewAsType(source, R.id.edt_age, "field 'edtAge'", EditText.class);
    target.spnRaces = Utils.findRequiredViewAsType(source, R.id.spn_race, "field 'spnRaces'", Spinner.class);
    target.spnSize = Utils.findRequiredViewAsType(source, R.id.spn_size, "field 'spnSize'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.btn_right_option, "method 'onClick'");
    btnRightOption = view;
    // The debouncing listener ignores a click that arrives right after another, so a quick double
    // tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AnimalSearchActivity target = this.target;
    // Clearing target first makes a second unbind fail with this exception instead of clearing
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._rdgLocation = null;
    target._edtLocation = null;
    target.sgGender = null;
    target.sgAge = null;
    target.edtAge = null;
    target.spnRaces = null;
    target.spnSize = null;

    btnRightOption.setOnClickListener(null);
    btnRightOption = null;
  }
}
