/*
 * Connects DoctorSearchActivity's three annotated fields to views in its layout and disconnects
 * them again. The one-argument constructor looks the views up in the activity window's decor view.
 * unbind clears the fields and can run only once per binding.
 */
package com.gallelor.sanitap.activity.doctors;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;

public class DoctorSearchActivity_ViewBinding implements Unbinder {
  private DoctorSearchActivity target;

  @UiThread
  public DoctorSearchActivity_ViewBinding(DoctorSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DoctorSearchActivity_ViewBinding(DoctorSearchActivity target, View source) {
    this.target = target;

    // Each lookup is required and type-checked; the quoted field name identifies the failing field
    // in the error message.
    target.rdgLocation = Utils.findRequiredViewAsType(source, R.id.rdg_location, "field 'rdgLocation'", RadioGroup.class);
    target.edtAddressLocation = Utils.findRequiredViewAsType(source, R.id.edt_address_location, "field 'edtAddressLocation'", EditText.class);
    target.chkAvailable = Utils.findRequiredViewAsType(source, R.id.chk_available, "field 'chkAvailable'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DoctorSearchActivity target = this.target;
    // target is cleared by the first unbind, so a second call throws instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rdgLocation = null;
    target.edtAddressLocation = null;
    target.chkAvailable = null;
  }
}
