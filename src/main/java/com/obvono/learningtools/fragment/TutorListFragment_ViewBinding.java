/*
 * Links TutorListFragment's listView and emptyView to the tutor_list and android.R.id.empty views
 * of the inflated layout, and nulls them again on unbind. A lookup throws if a view is missing or
 * has the wrong type, and a second unbind throws IllegalStateException.
 */
package com.obvono.learningtools.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvono.learningtools.R;


public class TutorListFragment_ViewBinding implements Unbinder {
  public TutorListFragment fragment;

  public TutorListFragment_ViewBinding(TutorListFragment target, View source) {
    this.fragment = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.tutor_list, "field 'listView'", ListView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'emptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    TutorListFragment target = this.fragment;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    target.listView = null;
    target.emptyView = null;
  }
}
