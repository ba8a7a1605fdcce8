/*
 * Binds the activity's view fields to views in the layout and routes clicks on the dismiss button
 * to its OnClick method. unbind() reverses this by clearing the fields and the listener, and it
 * may be called only once.
 */
package com.gallelor.sanitap.activity.misc;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.viewpager.indicator.CirclePageIndicator;

public class PresentationVideoActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind(), where null also marks the bindings as already released.
   */
  private PresentationVideoActivity target;

  /**
   * Kept so unbind() can remove the click listener it installed.
   */
  private View dismissView;

  @UiThread
  public PresentationVideoActivity_ViewBinding(PresentationVideoActivity target) {
    // Searches the whole window, so the views can be anywhere in the activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PresentationVideoActivity_ViewBinding(final PresentationVideoActivity target, View source) {
    this.target = target;

    View view;
    // Fails with an exception naming the described field if the id is missing or the view has the
    // wrong type.
    target.vvPresentation = Utils.findRequiredViewAsType(source, R.id.vv_presentation, "field 'vvPresentation'", VideoView.class);
    // One lookup serves both the button field and its click handler.
    view = Utils.findRequiredView(source, R.id.btn_presentation_video_dismiss, "field 'btnDismiss' and method 'OnClick'");
    target.btnDismiss = Utils.castView(view, R.id.btn_presentation_video_dismiss, "field 'btnDismiss'", Button.class);
    dismissView = view;
    // The debouncing listener drops further clicks until the first one has been handled on the
    // main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnClick(clickedView);
      }
    });
    target.vpFake = Utils.findRequiredViewAsType(source, R.id.vp_fake, "field 'vpFake'", ViewPager.class);
    target.piFake = Utils.findRequiredViewAsType(source, R.id.pi_fake, "field 'piFake'", CirclePageIndicator.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PresentationVideoActivity target = this.target;
    // A second unbind() fails here instead of clearing fields that are already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vvPresentation = null;
    target.btnDismiss = null;
    target.vpFake = null;
    target.piFake = null;

    // Removing the listener means the button no longer refers to the activity through the
    // anonymous handler.
    dismissView.setOnClickListener(null);
    dismissView = null;
  }
}
