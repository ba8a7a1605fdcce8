/*
 * Connects AnimalDetailActivity's annotated view fields and its OnClick handler to the views of
 * the inflated layout. The constructor looks up each required view by id, stores it in the
 * matching field, and attaches a debouncing listener that forwards clicks to OnClick for the four
 * buttons. It keeps those four views so unbind can detach their listeners later. unbind clears the
 * target's fields and listeners and can run only once per binding.
 */
package com.gallelor.sanitap.activity.animals;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;

public class AnimalDetailActivity_ViewBinding implements Unbinder {
  private AnimalDetailActivity target;

  private View btnAnimalDetailCallView;

  private View btnAnimalDetailEmailView;

  private View btnGoFullscreenView;

  private View btnDismissFullScreenView;

  @UiThread
  public AnimalDetailActivity_ViewBinding(AnimalDetailActivity target) {
    // With no explicit root, views are searched from the window's decor view, so the content view
    // must already be set when binding runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AnimalDetailActivity_ViewBinding(final AnimalDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has a different type. The
    // description string is only used to build that error message.
    target.vpImages = Utils.findRequiredViewAsType(source, R.id.vp_images, "field 'vpImages'", ViewPager.class);
    target.lstDetails = Utils.findRequiredViewAsType(source, R.id.lst_details, "field 'lstDetails'", ListView.class);
    target.txtOfficeName = Utils.findRequiredViewAsType(source, R.id.txt_office_name, "field 'txtOfficeName'", TextView.class);
    target.txtOfficeAddress = Utils.findRequiredViewAsType(source, R.id.txt_office_address, "field 'txtOfficeAddress'", TextView.class);
    // The call button is both a bound field and a click source, so a single lookup serves both:
    // the view is cast for the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.btn_animal_detail_call, "field 'btnRequestInfo' and method 'OnClick'");
    target.btnRequestInfo = Utils.castView(view, R.id.btn_animal_detail_call, "field 'btnRequestInfo'", Button.class);
    btnAnimalDetailCallView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a fast double tap on a button runs OnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.layFullScreen = Utils.findRequiredViewAsType(source, R.id.lay_full_screen, "field 'layFullScreen'", ViewGroup.class);
    target.imgFullScreen = Utils.findRequiredViewAsType(source, R.id.img_full_screen, "field 'imgFullScreen'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_animal_detail_email, "method 'OnClick'");
    btnAnimalDetailEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_go_fullscreen, "method 'OnClick'");
    btnGoFullscreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_dismiss_full_screen, "method 'OnClick'");
    btnDismissFullScreenView = view;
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
    AnimalDetailActivity target = this.target;
    // The first call clears the target reference, so a second unbind throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vpImages = null;
    target.lstDetails = null;
    target.txtOfficeName = null;
    target.txtOfficeAddress = null;
    target.btnRequestInfo = null;
    target.layFullScreen = null;
    target.imgFullScreen = null;

    // Clearing the listeners removes the views' references to the handlers, which in turn
    // reference the activity.
    btnAnimalDetailCallView.setOnClickListener(null);
    btnAnimalDetailCallView = null;
    btnAnimalDetailEmailView.setOnClickListener(null);
    btnAnimalDetailEmailView = null;
    btnGoFullscreenView.setOnClickListener(null);
    btnGoFullscreenView = null;
    btnDismissFullScreenView.setOnClickListener(null);
    btnDismissFullScreenView = null;
  }
}
