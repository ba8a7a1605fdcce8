/*
 * Looks up the ListView with id lst_animals_wtd under a root view and stores it in
 * AnimalWTDActivity's lstWTD, failing at once if it is absent or of another type; unbind clears
 * that field and may run only once.
 */
package com.gallelor.sanitap.activity.animals;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;

public class AnimalWTDActivity_ViewBinding implements Unbinder {
  private AnimalWTDActivity target;

  @UiThread
  public AnimalWTDActivity_ViewBinding(AnimalWTDActivity target) {
    // With no explicit root, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AnimalWTDActivity_ViewBinding(AnimalWTDActivity target, View source) {
    this.target = target;

    target.lstWTD = Utils.findRequiredViewAsType(source, R.id.lst_animals_wtd, "field 'lstWTD'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnimalWTDActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lstWTD = null;
  }
}
