/*
 * Connects the call_tutoring view in a SelectTutorSubjectActivity layout to callTutoringClicked
 * through a debounced click listener. The view is required, so the constructor throws when it is
 * missing. unbind removes the listener and the references, and a second call throws
 * IllegalStateException.
 */
package com.obvono.learningtools.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvono.learningtools.R;


public class SelectTutorSubjectActivity_ViewBinding implements Unbinder {
  public SelectTutorSubjectActivity target;

  public View viewCallTutoring;

  public SelectTutorSubjectActivity_ViewBinding(final SelectTutorSubjectActivity target,
      View source) {
    this.target = target;

    View view;
    // The method name in the text appears in the error raised when the view is absent.
    view = Utils.findRequiredView(source, R.id.call_tutoring, "method 'callTutoringClicked'");
    viewCallTutoring = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callTutoringClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewCallTutoring.setOnClickListener(null);
    viewCallTutoring = null;
  }
}
