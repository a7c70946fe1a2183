/*
 * Ties the find_tutor and call_vt views in a ResultsViewActivity layout to its onFindTutorClicked
 * and callVtClicked methods through debounced click listeners. Both views must exist, or the
 * constructor throws. unbind removes both listeners and drops every reference, and a second unbind
 * throws IllegalStateException.
 */
package com.obvono.learningtools.activity;

import android.view.View;

import butterknife.Unbinder;

import com.obvono.learningtools.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ResultsViewActivity_ViewBinding implements Unbinder {
  public ResultsViewActivity target;

  public View viewFindTutor;

  public View viewCallVt;

  public ResultsViewActivity_ViewBinding(final ResultsViewActivity target, View source) {
    this.target = target;

    View view;
    // The text names the bound method and goes into the error that findRequiredView raises when
    // the view is absent.
    view = Utils.findRequiredView(source, R.id.find_tutor, "method 'onFindTutorClicked'");
    viewFindTutor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFindTutorClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.call_vt, "method 'callVtClicked'");
    viewCallVt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callVtClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a repeated unbind fail the check above.
    target = null;

    viewFindTutor.setOnClickListener(null);
    viewFindTutor = null;
    viewCallVt.setOnClickListener(null);
    viewCallVt = null;
  }
}
