/*
 * Connects the animal hub activity's views and sends all three buttons to one handler, which tells
 * them apart by the View it receives. Each button view is kept in a field of this binding, since
 * the target only gets the toolbar and title, so that unbind can detach the listeners. The
 * one-argument constructor searches the window's decor view and therefore needs the content view
 * set first.
 */
package com.gallelor.sanitap.activity.animals;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;

/**
 * Binds the hub's toolbar and title and wires its three buttons to onClick.
 */
public class AnimalHubActivity_ViewBinding implements Unbinder {
  private AnimalHubActivity target;

  private View btnAnimalAdoptView;

  private View btnAnimalLostView;

  private View btnAnimalWhatToDoView;

  @UiThread
  public AnimalHubActivity_ViewBinding(AnimalHubActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AnimalHubActivity_ViewBinding(final AnimalHubActivity target, View source) {
    this.target = target;

    View view;
    target._toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field '_toolbar'", Toolbar.class);
    target._txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field '_txtTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_animal_adopt, "method 'onClick'");
    btnAnimalAdoptView = view;
    // The debouncing listener lets one click through and ignores any further debounced click until
    // the main thread runs its posted re-enable step, so a double tap does not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_animal_lost, "method 'onClick'");
    btnAnimalLostView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_animal_what_to_do, "method 'onClick'");
    btnAnimalWhatToDoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AnimalHubActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._toolbar = null;
    target._txtTitle = null;

    // Listeners are removed before the references are dropped, because each anonymous listener
    // captures the target activity and would keep it reachable from the button.
    btnAnimalAdoptView.setOnClickListener(null);
    btnAnimalAdoptView = null;
    btnAnimalLostView.setOnClickListener(null);
    btnAnimalLostView = null;
    btnAnimalWhatToDoView.setOnClickListener(null);
    btnAnimalWhatToDoView = null;
  }
}
