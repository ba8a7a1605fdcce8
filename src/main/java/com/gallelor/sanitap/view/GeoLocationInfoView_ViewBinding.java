/*
 * Binds GeoLocationInfoView's caption and map image by id, routes clicks on the image to its
 * OnClick method, and undoes both on unbind.
 */
package com.gallelor.sanitap.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;

public class GeoLocationInfoView_ViewBinding implements Unbinder {
  private GeoLocationInfoView target;

  private View imgImageView;

  @UiThread
  public GeoLocationInfoView_ViewBinding(GeoLocationInfoView target) {
    this(target, target);
  }

  @UiThread
  public GeoLocationInfoView_ViewBinding(final GeoLocationInfoView target, View source) {
    this.target = target;

    View view;
    target._txtCaption = Utils.findRequiredViewAsType(source, R.id.txt_caption, "field '_txtCaption'", TextView.class);
    // The image is looked up once and kept both as the typed field and as imgImageView, so unbind
    // can detach the same listener it attached.
    view = Utils.findRequiredView(source, R.id.img_image, "field '_imgImage' and method 'OnClick'");
    target._imgImage = Utils.castView(view, R.id.img_image, "field '_imgImage'", ImageView.class);
    imgImageView = view;
    // The debouncing listener ignores a click that follows too closely on an accepted one before
    // calling the view's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View sender) {
        target.OnClick(sender);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GeoLocationInfoView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._txtCaption = null;
    target._imgImage = null;

    // The anonymous listener holds the target, so it is removed along with the fields.
    imgImageView.setOnClickListener(null);
    imgImageView = null;
  }
}
