/*
 * Wires the views of AnimalSelectionActivity's layout into its fields and routes taps on the
 * search button to its OnClick method, then undoes all of that in unbind. Construction looks up
 * each view by id under a root view and fails at once if one is absent or of the wrong type.
 * unbind may run only once, after which the activity's view fields are null.
 */
package com.gallelor.sanitap.activity.animals;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.gallelor.sanitap.R;

public class AnimalSelectionActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null here means the bindings were already
   * released.
   */
  private AnimalSelectionActivity target;

  /**
   * Kept only so unbind can detach the click listener, which captures the activity.
   */
  private View btnAnimalsSearchView;

  @UiThread
  public AnimalSelectionActivity_ViewBinding(AnimalSelectionActivity target) {
    // With no explicit root, lookups search the activity window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AnimalSelectionActivity_ViewBinding(AnimalSelectionActivity target, View source) {
    this.target = target;

    View view;
    target._txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field '_txtTitle'", TextView.class);
    target.txtNoAminals = Utils.findRequiredViewAsType(source, R.id.txt_no_animals, "field 'txtNoAminals'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target._txtAnimalCount = Utils.findRequiredViewAsType(source, R.id.txt_animal_count, "field '_txtAnimalCount'", TextView.class);
    target._mvAnimals = Utils.findRequiredViewAsType(source, R.id.mv_animals, "field '_mvAnimals'", MapView.class);
    target._lstAnimals = Utils.findRequiredViewAsType(source, R.id.lst_animals, "field '_lstAnimals'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_animals_search, "method 'OnClick'");
    btnAnimalsSearchView = view;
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
    AnimalSelectionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._txtTitle = null;
    target.txtNoAminals = null;
    target.toolbar = null;
    target._txtAnimalCount = null;
    target._mvAnimals = null;
    target._lstAnimals = null;

    btnAnimalsSearchView.setOnClickListener(null);
    btnAnimalsSearchView = null;
  }
}
