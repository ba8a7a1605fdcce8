/*
 * Sets the activity's two view fields from the layout when ButterKnife.bind(this) runs in
 * onCreate, before the map and list are used. The one-argument constructor searches the activity's
 * decor view, and findRequiredViewAsType fails if a view is missing or has another type. unbind
 * clears both fields and throws if it is called a second time.
 */
package com.gallelor.sanitap.activity.emergency_medical;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.gallelor.sanitap.R;

public class EmergencyMedicalSelectionActivity_ViewBinding implements Unbinder {
  private EmergencyMedicalSelectionActivity target;

  @UiThread
  public EmergencyMedicalSelectionActivity_ViewBinding(EmergencyMedicalSelectionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EmergencyMedicalSelectionActivity_ViewBinding(EmergencyMedicalSelectionActivity target,
      View source) {
    this.target = target;

    target._mapView = Utils.findRequiredViewAsType(source, R.id.mv_emergency_medical, "field '_mapView'", MapView.class);
    target._lstEmergencyMedical = Utils.findRequiredViewAsType(source, R.id.lst_emergency_medical, "field '_lstEmergencyMedical'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmergencyMedicalSelectionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._mapView = null;
    target._lstEmergencyMedical = null;
  }
}
