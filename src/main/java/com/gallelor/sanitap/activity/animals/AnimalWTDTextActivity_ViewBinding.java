/*
 * Finds the TextView with id txt_text under a root view and assigns it to AnimalWTDTextActivity's
 * txtView, throwing at once if it is absent or of another type; unbind nulls the field and throws
 * if called a second time.
 */
package com.gallelor.sanitap.activity.animals;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;

public class AnimalWTDTextActivity_ViewBinding implements Unbinder {
  private AnimalWTDTextActivity target;

  @UiThread
  public AnimalWTDTextActivity_ViewBinding(AnimalWTDTextActivity target) {
    // With no explicit root, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AnimalWTDTextActivity_ViewBinding(AnimalWTDTextActivity target, View source) {
    this.target = target;

    target.txtView = Utils.findRequiredViewAsType(source, R.id.txt_text, "field 'txtView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnimalWTDTextActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtView = null;
  }
}
