/*
 * Routes debounced clicks on the find_tutor and call_vt views of a SelectProblemSubjectActivity
 * layout to onFindTutorClicked and callVtClicked. Both views are required, so a layout without
 * either makes the constructor throw. unbind clears both listeners and references and throws
 * IllegalStateException when called a second time.
 */
package com.obvono.learningtools.activity;

import android.view.View;

import butterknife.Unbinder;

import com.obvono.learningtools.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SelectProblemSubjectActivity_ViewBinding implements Unbinder {
  public SelectProblemSubjectActivity target;

  public View viewFindTutor;

  public View viewCallVt;

  public SelectProblemSubjectActivity_ViewBinding(final SelectProblemSubjectActivity target,
      View source) {
    this.target = target;

    View view;
    // The method name in the text goes into the error findRequiredView raises when the view is
    // missing.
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
    // Clearing target here is what the check above relies on to reject a repeated unbind.
    target = null;

    viewFindTutor.setOnClickListener(null);
    viewFindTutor = null;
    viewCallVt.setOnClickListener(null);
    viewCallVt = null;
  }
}
