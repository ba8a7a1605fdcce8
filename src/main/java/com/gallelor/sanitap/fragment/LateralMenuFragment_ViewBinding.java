/*
 * Binds the lateral menu fragment. The profile picture, options list, user name and app version
 * text become fields, and the profile area, terms link and privacy link all call the fragment's
 * OnClick, which tells them apart by the View passed in. Only the constructor that takes a root
 * view exists, so the caller supplies the tree to search. unbind nulls the fields and detaches the
 * three listeners, and it may run only once.
 */
package com.gallelor.sanitap.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class LateralMenuFragment_ViewBinding implements Unbinder {
  private LateralMenuFragment target;

  private View profileInfoView;

  private View viewTosView;

  private View viewPrivacyView;

  @UiThread
  public LateralMenuFragment_ViewBinding(final LateralMenuFragment target, View source) {
    this.target = target;

    View view;
    // This throws at bind time if the id is missing or the view is not a CircleImageView.
    target.imgProfileThumb = Utils.findRequiredViewAsType(source, R.id.img_profile_thumb, "field 'imgProfileThumb'", CircleImageView.class);
    target.lstOptions = Utils.findRequiredViewAsType(source, R.id.lst_options, "field 'lstOptions'", ListView.class);
    target.txtUsername = Utils.findRequiredViewAsType(source, R.id.txt_username, "field 'txtUsername'", TextView.class);
    target.txtVersion = Utils.findRequiredViewAsType(source, R.id.txt_app_version, "field 'txtVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lay_profile_info, "method 'OnClick'");
    profileInfoView = view;
    // Each debounced listener ignores clicks that come while another debounced click is pending,
    // so two quick taps on the menu entries call OnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_view_tos, "method 'OnClick'");
    viewTosView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_view_privacy, "method 'OnClick'");
    viewPrivacyView = view;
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
    LateralMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgProfileThumb = null;
    target.lstOptions = null;
    target.txtUsername = null;
    target.txtVersion = null;

    profileInfoView.setOnClickListener(null);
    profileInfoView = null;
    viewTosView.setOnClickListener(null);
    viewTosView = null;
    viewPrivacyView.setOnClickListener(null);
    viewPrivacyView = null;
  }
}
