/*
 * Sets and clears the one ImageView field of an ImageViewViewHolder. The constructor looks it up
 * by id in the row view, and unbind sets it back to null.
 */
package com.gallelor.sanitap.view.view_holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;

public class ImageViewViewHolder_ViewBinding implements Unbinder {
  private ImageViewViewHolder target;

  @UiThread
  public ImageViewViewHolder_ViewBinding(ImageViewViewHolder target, View source) {
    this.target = target;

    // Throws if the layout has no img_image view or that view is not an ImageView.
    target._image = Utils.findRequiredViewAsType(source, R.id.img_image, "field '_image'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageViewViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._image = null;
  }
}
