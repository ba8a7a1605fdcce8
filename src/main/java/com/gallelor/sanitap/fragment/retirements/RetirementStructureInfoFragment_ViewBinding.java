/*
 * Wires RetirementStructureInfoFragment's view fields and its three buttons. The constructor finds
 * each view by id, assigns the five fields and sets click listeners that forward to
 * target.OnClick. It also keeps the three button views so that unbind can remove those listeners
 * after nulling the fields.
 */
package com.gallelor.sanitap.fragment.retirements;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.synnapps.carouselview.CarouselView;
import com.gallelor.sanitap.R;

public class RetirementStructureInfoFragment_ViewBinding implements Unbinder {
  private RetirementStructureInfoFragment target;

  private View btnWebsiteView;

  private View btnPhoneView;

  private View btnMapView;

  @UiThread
  public RetirementStructureInfoFragment_ViewBinding(final RetirementStructureInfoFragment target,
      View source) {
    this.target = target;

    View view;
    // The website button is both a field and a click target, so one lookup serves both, and the
    // description names both in case of failure.
    view = Utils.findRequiredView(source, R.id.btn_website, "field '_btnWebSite' and method 'OnClick'");
    target._btnWebSite = Utils.castView(view, R.id.btn_website, "field '_btnWebSite'", Button.class);
    btnWebsiteView = view;
    // ButterKnife's DebouncingOnClickListener drops a rapid repeat click before calling doClick,
    // so a double tap triggers only one OnClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target._carousel = Utils.findRequiredViewAsType(source, R.id.carousel, "field '_carousel'", CarouselView.class);
    target._txtNoImage = Utils.findRequiredViewAsType(source, R.id.txt_no_image, "field '_txtNoImage'", TextView.class);
    target._pbImage = Utils.findRequiredViewAsType(source, R.id.pb_image, "field '_pbImage'", ProgressBar.class);
    target._rvInfo = Utils.findRequiredViewAsType(source, R.id.rv_info, "field '_rvInfo'", RecyclerView.class);
    // The phone and map buttons have no field in the fragment. Their views are kept here only so
    // unbind can clear their listeners.
    view = Utils.findRequiredView(source, R.id.btn_phone, "method 'OnClick'");
    btnPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_map, "method 'OnClick'");
    btnMapView = view;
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
    RetirementStructureInfoFragment target = this.target;
    // A second call throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._btnWebSite = null;
    target._carousel = null;
    target._txtNoImage = null;
    target._pbImage = null;
    target._rvInfo = null;

    // Removing the listeners stops the buttons from calling into the fragment once it has been
    // unbound.
    btnWebsiteView.setOnClickListener(null);
    btnWebsiteView = null;
    btnPhoneView.setOnClickListener(null);
    btnPhoneView = null;
    btnMapView.setOnClickListener(null);
    btnMapView = null;
  }
}
