/*
 * A ButterKnife binder that looks up R.id.section_grid in the inflated view and assigns it to the
 * fragment's sectionGrid. unbind sets the field back to null.
 */
package com.obvono.learningtools.fragment;

import android.view.View;

import butterknife.Unbinder;

import com.obvono.common.control.SectionGridView;
import com.obvono.learningtools.R;

import butterknife.internal.Utils;

public class SelectProblemSubjectFragment_ViewBinding implements Unbinder {
  public SelectProblemSubjectFragment target;

  public SelectProblemSubjectFragment_ViewBinding(SelectProblemSubjectFragment target,
      View source) {
    this.target = target;

    target.sectionGrid = Utils.findRequiredViewAsType(source, R.id.section_grid, "field 'sectionGrid'", SectionGridView.class);
  }

  @Override
  public void unbind() {
    SelectProblemSubjectFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sectionGrid = null;
  }
}
