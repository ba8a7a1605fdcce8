/*
 * Binds the emergency-room detail screen. The legend container and the swipe-to-refresh layout
 * become fields of the activity, and the close-legend, open-legend and route buttons all call the
 * activity's OnClick, which tells them apart by the View passed in. Only this binding holds the
 * buttons, so that unbind can detach their listeners. The one-argument constructor needs the
 * content view to be set already.
 */
package com.gallelor.sanitap.activity.emergency_room;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;

public class EmergencyRoomDetailActivity_ViewBinding implements Unbinder {
  private EmergencyRoomDetailActivity target;

  private View viewCloseLegend;

  private View viewOpenLegend;

  private View viewRoute;

  @UiThread
  public EmergencyRoomDetailActivity_ViewBinding(EmergencyRoomDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EmergencyRoomDetailActivity_ViewBinding(final EmergencyRoomDetailActivity target,
      View source) {
    this.target = target;

    View view;
    // Only the presence of the id is checked here; no cast is done, so the field receives a plain
    // View.
    target.layLegend = Utils.findRequiredView(source, R.id.lay_emergency_room_legend, "field 'layLegend'");
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_emergency_room_close_legend, "method 'OnClick'");
    viewCloseLegend = view;
    // Debouncing ignores a second debounced click until the main thread has handled the first, so
    // one quick double tap on a legend or route button runs OnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_emergency_room_open_legend, "method 'OnClick'");
    viewOpenLegend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_emergency_room_route, "method 'OnClick'");
    viewRoute = view;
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
    EmergencyRoomDetailActivity target = this.target;
    // Unbinding twice throws, because the first call clears the target before anything else.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layLegend = null;
    target.swipeRefreshLayout = null;

    viewCloseLegend.setOnClickListener(null);
    viewCloseLegend = null;
    viewOpenLegend.setOnClickListener(null);
    viewOpenLegend = null;
    viewRoute.setOnClickListener(null);
    viewRoute = null;
  }
}
