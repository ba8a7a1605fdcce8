/*
 * Wires the retirements index fragment's list, map, empty-state text and search field to its
 * fields. Only onTextChanged is forwarded, with the text and the start position plus the counts of
 * replaced and new characters; the before and after callbacks are empty. The watcher and its view
 * are kept here because removing a TextWatcher needs the same instance that was added.
 */
package com.gallelor.sanitap.fragment.retirements;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.gallelor.sanitap.R;

/**
 * Assigns the fragment's views, routes clicks on the filter button to onClick and text changes of
 * the search field to onTextChange. unbind removes both listeners.
 */
public class RetirementsIndexFragment_ViewBinding implements Unbinder {
  private RetirementsIndexFragment target;

  private View btnFilterView;

  private View edtRetirementsSearchView;

  private TextWatcher edtRetirementsSearchTextWatcher;

  @UiThread
  public RetirementsIndexFragment_ViewBinding(final RetirementsIndexFragment target, View source) {
    this.target = target;

    View view;
    target._lstStructures = Utils.findRequiredViewAsType(source, R.id.lst_structures, "field '_lstStructures'", ListView.class);
    target._mapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field '_mapView'", MapView.class);
    target._txtNoStructures = Utils.findRequiredViewAsType(source, R.id.txt_no_structures, "field '_txtNoStructures'", TextView.class);
    // The view is looked up once and then cast, so the same lookup feeds both the EditText field
    // and the watcher; a view that is not an EditText throws.
    view = Utils.findRequiredView(source, R.id.edt_retirements_search, "field '_edtNameSearch' and method 'onTextChange'");
    target._edtNameSearch = Utils.castView(view, R.id.edt_retirements_search, "field '_edtNameSearch'", EditText.class);
    edtRetirementsSearchView = view;
    // The watcher captures the target, so without this kept reference it could not be removed in
    // unbind and would keep calling the fragment.
    edtRetirementsSearchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChange(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(edtRetirementsSearchTextWatcher);
    view = Utils.findRequiredView(source, R.id.btn_filter, "method 'onClick'");
    btnFilterView = view;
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
    RetirementsIndexFragment target = this.target;
    // Unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._lstStructures = null;
    target._mapView = null;
    target._txtNoStructures = null;
    target._edtNameSearch = null;

    ((TextView) edtRetirementsSearchView).removeTextChangedListener(edtRetirementsSearchTextWatcher);
    // The watcher is removed before the references are dropped, since nothing here could find it
    // afterwards.
    edtRetirementsSearchTextWatcher = null;
    edtRetirementsSearchView = null;
    btnFilterView.setOnClickListener(null);
    btnFilterView = null;
  }
}
