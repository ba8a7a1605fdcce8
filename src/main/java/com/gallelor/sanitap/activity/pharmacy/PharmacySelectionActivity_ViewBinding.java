/*
 * Wires the activity's annotated fields to views by id and routes clicks on the search button to
 * the activity's OnClick. unbind reverses this by clearing the fields and the listener, and the
 * target reference marks whether binding is still active.
 */
package com.gallelor.sanitap.activity.pharmacy;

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

public class PharmacySelectionActivity_ViewBinding implements Unbinder {
  private PharmacySelectionActivity target;

  private View btnPharmacySearch;

  @UiThread
  public PharmacySelectionActivity_ViewBinding(PharmacySelectionActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PharmacySelectionActivity_ViewBinding(final PharmacySelectionActivity target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception naming the field when the id is missing or the
    // view has the wrong type.
    target.edtPharmacyName = Utils.findRequiredViewAsType(source, R.id.edt_pharmacy_search, "field 'edtPharmacyName'", EditText.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mv_pharmacies, "field 'mapView'", MapView.class);
    target._lstPharmacies = Utils.findRequiredViewAsType(source, R.id.lst_pharmacies, "field '_lstPharmacies'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_pharmacy_search, "method 'OnClick'");
    btnPharmacySearch = view;
    // The debouncing listener ignores rapid repeat clicks, so one tap starts the search screen
    // only once.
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
    PharmacySelectionActivity target = this.target;
    // A second unbind throws, because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtPharmacyName = null;
    target.mapView = null;
    target._lstPharmacies = null;

    btnPharmacySearch.setOnClickListener(null);
    btnPharmacySearch = null;
  }
}
