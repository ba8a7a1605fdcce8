/*
 * Connects six views from the main activity's layout to the activity's fields and clears them
 * again on unbind. The one-argument constructor searches the window's decor view, so it works only
 * after the content view is set. The two-argument form searches whatever root it is given. Each
 * binding can be unbound exactly once.
 */
package com.gallelor.sanitap.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field when the id is missing from the
    // tree or the view has another type, so a layout without any of these ids fails at bind time
    // rather than at first use.
    target.layContent = Utils.findRequiredViewAsType(source, R.id.lay_main_content, "field 'layContent'", ViewGroup.class);
    target.layLateralMenu = Utils.findRequiredViewAsType(source, R.id.lay_lateral_menu, "field 'layLateralMenu'", ViewGroup.class);
    target.vpMain = Utils.findRequiredViewAsType(source, R.id.vp_main, "field 'vpMain'", ViewPager.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.vvPresentation = Utils.findRequiredViewAsType(source, R.id.vv_video, "field 'vvPresentation'", VideoView.class);
    target.layVideoContainer = Utils.findRequiredViewAsType(source, R.id.lay_video_container, "field 'layVideoContainer'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layContent = null;
    target.layLateralMenu = null;
    target.vpMain = null;
    target.drawerLayout = null;
    target.vvPresentation = null;
    target.layVideoContainer = null;
  }
}
