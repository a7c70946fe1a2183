/*
 * Connects a LearnConceptListFragment to its layout. The concept list becomes the fragment's
 * listView, and its item clicks pass the row position to onSubjectNodeClicked. The
 * android.R.id.empty view becomes emptyText. unbind nulls both fields and removes the click
 * listener, and a second call throws.
 */
package com.obvono.learningtools.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.R;

import butterknife.internal.Utils;

public class LearnConceptListFragment_ViewBinding implements Unbinder {
  public LearnConceptListFragment target;

  public View conceptListView;

  public LearnConceptListFragment_ViewBinding(final LearnConceptListFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.concept_list, "field 'listView' and method 'onSubjectNodeClicked'");
    // castView checks that the view found above is a ListView before it is stored.
    target.listView = Utils.castView(view, R.id.concept_list, "field 'listView'", ListView.class);
    conceptListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onSubjectNodeClicked(p2);
      }
    });
    target.emptyText = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'emptyText'", TextView.class);
  }

  @Override
  public void unbind() {
    LearnConceptListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.emptyText = null;

    ((AdapterView<?>) conceptListView).setOnItemClickListener(null);
    conceptListView = null;
  }
}
