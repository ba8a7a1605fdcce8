/*
 * Connects PharmacySearchActivity's annotated fields to their views and routes taps on the date
 * field to its OnClick method; unbind undoes all of it. Each lookup is required, so a missing or
 * wrongly typed view fails at bind time rather than on first use.
 */
package com.gallelor.sanitap.activity.pharmacy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;

public class PharmacySearchActivity_ViewBinding implements Unbinder {
  private PharmacySearchActivity target;

  /**
   * Kept separately so unbind can still detach the click listener after the target's field has
   * been cleared.
   */
  private View edtOpeningOnDate;

  @UiThread
  public PharmacySearchActivity_ViewBinding(PharmacySearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PharmacySearchActivity_ViewBinding(final PharmacySearchActivity target,
      View source) {
    this.target = target;

    View view;
    target.rdgLocation = Utils.findRequiredViewAsType(source, R.id.rdg_location, "field 'rdgLocation'", RadioGroup.class);
    target.rdgOpening = Utils.findRequiredViewAsType(source, R.id.rdg_opening, "field 'rdgOpening'", RadioGroup.class);
    target.edtAddressLocation = Utils.findRequiredViewAsType(source, R.id.edt_address_location, "field 'edtAddressLocation'", EditText.class);
    // One lookup serves both the field and the click handler; the debouncing listener filters
    // rapid repeated taps before calling OnClick.
    view = Utils.findRequiredView(source, R.id.edt_opening_on_date, "field 'edtOpeningOnDate' and method 'OnClick'");
    target.edtOpeningOnDate = Utils.castView(view, R.id.edt_opening_on_date, "field 'edtOpeningOnDate'", EditText.class);
    edtOpeningOnDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PharmacySearchActivity target = this.target;
    // Unbinding twice throws, because the first call clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rdgLocation = null;
    target.rdgOpening = null;
    target.edtAddressLocation = null;
    target.edtOpeningOnDate = null;

    edtOpeningOnDate.setOnClickListener(null);
    edtOpeningOnDate = null;
  }
}
