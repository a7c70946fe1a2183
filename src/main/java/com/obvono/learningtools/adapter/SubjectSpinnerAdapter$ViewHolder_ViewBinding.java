/*
 * Looks up the platform text1 TextView in a spinner row and stores it on the SubjectSpinnerAdapter
 * holder. unbind clears it and the stored holder, and a second unbind throws.
 */
package com.obvono.learningtools.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class SubjectSpinnerAdapter$ViewHolder_ViewBinding implements Unbinder {
  public SubjectSpinnerAdapter.ViewHolder target;

  public SubjectSpinnerAdapter$ViewHolder_ViewBinding(SubjectSpinnerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Uses the platform's android.R.id.text1, so the layout handed to the adapter must hold a
    // TextView with that id.
    target.subjectText = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'subjectText'", TextView.class);
  }

  @Override
  public void unbind() {
    SubjectSpinnerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.subjectText = null;
  }
}
