/*
 * Binds the fragment's list and empty-text views from an inflated layout and forwards list item
 * clicks to onPracticeListClicked. unbind reverses this and clears the fragment's view fields, and
 * it may run only once per binding.
 */
package com.obvono.learningtools.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.R;

import butterknife.internal.Utils;

public class ProblemItemListFragment_ViewBinding implements Unbinder {
  public ProblemItemListFragment target;

  /**
   * Kept so that unbind can still remove the click listener after the fragment's own listView
   * field has been cleared.
   */
  public View listRoot;

  /**
   * Both views must exist in the layout, or findRequiredView fails. List clicks forward only the
   * position to the fragment.
   */
  public ProblemItemListFragment_ViewBinding(final ProblemItemListFragment target, View source) {
    this.target = target;

    View listRoot;
    target.listView = Utils.castView(listRoot = Utils.findRequiredView(source, R.id.practice_list, "field 'listView' and method 'onPracticeListClicked'"), R.id.practice_list, "field 'listView'", ListView.class);
    this.listRoot = listRoot;
    ((AdapterView<?>) listRoot).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        target.onPracticeListClicked(position);
      }
    });
    target.emptyText = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'emptyText'", TextView.class);
  }

  @Override
  public void unbind() {
    ProblemItemListFragment target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.emptyText = null;

    ((AdapterView<?>) listRoot).setOnItemClickListener(null);
    listRoot = null;
  }
}
