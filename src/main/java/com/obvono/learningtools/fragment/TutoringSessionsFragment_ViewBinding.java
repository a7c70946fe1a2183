/*
 * Sends clicks on the call_tutoring view to TutoringSessionsFragment.callTutoringClicked through a
 * debounced listener, and removes that listener on unbind. No fragment fields are set, and the
 * view is kept here only so unbind can detach it. A second unbind throws IllegalStateException
 * because fragment is already null.
 */
package com.obvono.learningtools.fragment;

import android.view.View;

import butterknife.Unbinder;

import com.obvono.learningtools.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TutoringSessionsFragment_ViewBinding implements Unbinder {
  public TutoringSessionsFragment fragment;

  public View viewCallTutoring;

  public TutoringSessionsFragment_ViewBinding(final TutoringSessionsFragment target, View source) {
    this.fragment = target;

    View view;
    view = Utils.findRequiredView(source, R.id.call_tutoring, "method 'callTutoringClicked'");
    viewCallTutoring = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.callTutoringClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (this.fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    viewCallTutoring.setOnClickListener(null);
    viewCallTutoring = null;
  }
}
