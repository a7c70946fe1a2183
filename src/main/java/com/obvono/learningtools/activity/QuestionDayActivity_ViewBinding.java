/*
 * Binds the select_subject_text view into QuestionDayActivity.selectSubjectText when the activity
 * calls ButterKnife.bind, and clears that field on unbind.
 */
package com.obvono.learningtools.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.R;

import butterknife.internal.Utils;

public class QuestionDayActivity_ViewBinding implements Unbinder {
  public QuestionDayActivity target;

  public QuestionDayActivity_ViewBinding(QuestionDayActivity target, View source) {
    this.target = target;

    target.selectSubjectText = Utils.findRequiredViewAsType(source, R.id.select_subject_text, "field 'selectSubjectText'", TextView.class);
  }

  @Override
  public void unbind() {
    QuestionDayActivity target = this.target;
    // A second call to unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectSubjectText = null;
  }
}
