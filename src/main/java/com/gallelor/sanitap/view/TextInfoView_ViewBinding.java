/*
 * Binds TextInfoView's caption, value text, show-more button and show-more layout by id, and sends
 * button clicks to OnClick. On unbind it nulls those fields and detaches the click listener.
 */
package com.gallelor.sanitap.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;

public class TextInfoView_ViewBinding implements Unbinder {
  private TextInfoView target;

  private View btnShowMoreView;

  @UiThread
  public TextInfoView_ViewBinding(TextInfoView target) {
    this(target, target);
  }

  @UiThread
  public TextInfoView_ViewBinding(final TextInfoView target, View source) {
    this.target = target;

    View view;
    target._txtCaption = Utils.findRequiredViewAsType(source, R.id.txt_caption, "field '_txtCaption'", TextView.class);
    target._txtValue = Utils.findRequiredViewAsType(source, R.id.txt_value, "field '_txtValue'", TextView.class);
    // One lookup serves both the typed button field and the click wiring; the description names
    // both uses, so the error for a missing id covers each.
    view = Utils.findRequiredView(source, R.id.btn_show_more, "field '_btnShowMore' and method 'OnClick'");
    target._btnShowMore = Utils.castView(view, R.id.btn_show_more, "field '_btnShowMore'", Button.class);
    // Kept so unbind can remove the listener from the exact view it was set on.
    btnShowMoreView = view;
    // The debouncing listener ignores a click that follows too closely on an accepted one before
    // calling the view's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View sender) {
        target.OnClick(sender);
      }
    });
    target._layShowMore = Utils.findRequiredViewAsType(source, R.id.lay_show_more, "field '_layShowMore'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextInfoView target = this.target;
    // Calling unbind twice throws, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._txtCaption = null;
    target._txtValue = null;
    target._btnShowMore = null;
    target._layShowMore = null;

    btnShowMoreView.setOnClickListener(null);
    btnShowMoreView = null;
  }
}
