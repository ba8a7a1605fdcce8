/*
 * Binds an EmergencyRoomSelectionActivity's view fields to views looked up by id under a root
 * view, and sends clicks on the close-info button to the activity's OnClick. The constructor fills
 * the fields and stores the target. unbind later nulls those same fields and detaches the
 * listener, and it can run only once.
 */
package com.gallelor.sanitap.activity.emergency_room;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.gallelor.sanitap.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public class EmergencyRoomSelectionActivity_ViewBinding implements Unbinder {
  private EmergencyRoomSelectionActivity target;

  /**
   * Kept only so that unbind can remove the click listener from this button.
   */
  private View btnEmergencyRoomCloseInfoView;

  @UiThread
  public EmergencyRoomSelectionActivity_ViewBinding(EmergencyRoomSelectionActivity target) {
    // With only the activity given, the window's decor view is the lookup root, so ids anywhere in
    // the activity's content are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EmergencyRoomSelectionActivity_ViewBinding(final EmergencyRoomSelectionActivity target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception that names the field when the id is missing or the
    // view has another type, so a layout mismatch shows up here rather than as a later null.
    target.lstEmergencyRooms = Utils.findRequiredViewAsType(source, R.id.lst_emergency_rooms, "field 'lstEmergencyRooms'", ListView.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mv_emergency_room, "field 'mapView'", MapView.class);
    target.edtErFilter = Utils.findRequiredViewAsType(source, R.id.edt_er_filter, "field 'edtErFilter'", EditText.class);
    target.sgErType = Utils.findRequiredViewAsType(source, R.id.sg_er_type, "field 'sgErType'", SegmentedGroup.class);
    target.txtNoER = Utils.findRequiredViewAsType(source, R.id.txt_emergency_room_no_er, "field 'txtNoER'", TextView.class);
    target.layInfo = Utils.findRequiredViewAsType(source, R.id.lay_emergency_room_info, "field 'layInfo'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.btn_emergency_room_close_info, "method 'OnClick'");
    btnEmergencyRoomCloseInfoView = view;
    // The debouncing listener filters out rapid repeated clicks before it forwards one to the
    // activity.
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
    EmergencyRoomSelectionActivity target = this.target;
    // A null target means unbind has already run, so a second call is rejected rather than
    // ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lstEmergencyRooms = null;
    target.mapView = null;
    target.edtErFilter = null;
    target.sgErType = null;
    target.txtNoER = null;
    target.layInfo = null;

    // Removing the listener drops the reference to the activity that the button held through the
    // anonymous class.
    btnEmergencyRoomCloseInfoView.setOnClickListener(null);
    btnEmergencyRoomCloseInfoView = null;
  }
}
