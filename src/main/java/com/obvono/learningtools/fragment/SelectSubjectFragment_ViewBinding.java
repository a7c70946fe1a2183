/*
 * A ButterKnife binder that looks up R.id.gridview, assigns it to the fragment's gridView and
 * forwards each item click's position to onGridItemClick. unbind sets the field to null and
 * detaches the click listener.
 */
package com.obvono.learningtools.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvono.learningtools.R;


public class SelectSubjectFragment_ViewBinding implements Unbinder {
  public SelectSubjectFragment target;

  /**
   * Kept separately so that unbind can still remove the click listener after target.gridView has
   * been set to null.
   */
  public View gridViewWidget;

  public SelectSubjectFragment_ViewBinding(final SelectSubjectFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.gridview, "field 'gridView' and method 'onGridItemClick'");
    target.gridView = Utils.castView(view, R.id.gridview, "field 'gridView'", GridView.class);
    gridViewWidget = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the position is passed on, and the fragment resolves it through its adapter, where
        // position 0 can be the parent entry.
        target.onGridItemClick(position);
      }
    });
  }

  @Override
  public void unbind() {
    SelectSubjectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of running twice.
    this.target = null;

    target.gridView = null;

    ((AdapterView<?>) gridViewWidget).setOnItemClickListener(null);
    gridViewWidget = null;
  }
}
