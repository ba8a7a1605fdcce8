/*
 * Connects the activity's search field, map and list fields to their views in the layout, and
 * routes clicks on the search button to the activity's OnClick through a debouncing listener.
 * unbind clears those fields and the listener, so it can run only once per binding.
 */
package com.gallelor.sanitap.activity.doctors;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.gallelor.sanitap.R;

public class DoctorSelectionActivity_ViewBinding implements Unbinder {
  private DoctorSelectionActivity target;

  private View btnDoctorSearch;

  @UiThread
  public DoctorSelectionActivity_ViewBinding(DoctorSelectionActivity target) {
    // With no root view given, views are looked up from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DoctorSelectionActivity_ViewBinding(final DoctorSelectionActivity target, View source) {
    this.target = target;

    View view;
    target.edtDoctorSearch = Utils.findRequiredViewAsType(source, R.id.edt_doctor_search, "field 'edtDoctorSearch'", EditText.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mv_doctor_offices, "field 'mapView'", MapView.class);
    target._lstDoctors = Utils.findRequiredViewAsType(source, R.id.lst_doctors, "field '_lstDoctors'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_doctor_search, "method 'OnClick'");
    btnDoctorSearch = view;
    // The debouncing wrapper ignores repeated taps that arrive in quick succession.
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
    DoctorSelectionActivity target = this.target;
    // A second call throws, because the target reference was cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtDoctorSearch = null;
    target.mapView = null;
    target._lstDoctors = null;

    btnDoctorSearch.setOnClickListener(null);
    btnDoctorSearch = null;
  }
}
