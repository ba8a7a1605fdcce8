/*
 * Binds the registration screen's two buttons to the activity's onClick, which tells them apart by
 * the View passed in. One button is also stored in the activity's btnGotoConfirmation field as a
 * Button. Both views stay in this binding so that unbind can remove their listeners. The
 * one-argument constructor searches the decor view, so the content view must be set first.
 */
package com.gallelor.sanitap.activity.registration;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;

public class RegistrationActivity_ViewBinding implements Unbinder {
  private RegistrationActivity target;

  private View gotoConfirmationView;

  private View registerNumberView;

  @UiThread
  public RegistrationActivity_ViewBinding(RegistrationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegistrationActivity_ViewBinding(final RegistrationActivity target, View source) {
    this.target = target;

    View view;
    // The view is found once and then cast to Button, so one lookup serves both the field and the
    // click method; a view of another type throws at bind time.
    view = Utils.findRequiredView(source, R.id.btn_goto_confirmation, "field 'btnGotoConfirmation' and method 'onClick'");
    target.btnGotoConfirmation = Utils.castView(view, R.id.btn_goto_confirmation, "field 'btnGotoConfirmation'", Button.class);
    gotoConfirmationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_register_number, "method 'onClick'");
    registerNumberView = view;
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
    RegistrationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnGotoConfirmation = null;

    gotoConfirmationView.setOnClickListener(null);
    gotoConfirmationView = null;
    registerNumberView.setOnClickListener(null);
    registerNumberView = null;
  }
}
