/*
 * Binds the concept list layout to FlashcardConceptListFragment. It fills listView and emptyText
 * and sends each row tap to onSubjectNodeClicked with the row position. unbind clears those fields
 * and the item listener, and it throws if called twice.
 */
package com.obvono.learningtools.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.R;

import butterknife.internal.Utils;

public class FlashcardConceptListFragment_ViewBinding implements Unbinder {
  public FlashcardConceptListFragment target;

  public View listViewClickTarget;

  public FlashcardConceptListFragment_ViewBinding(final FlashcardConceptListFragment target,
      View source) {
    this.target = target;

    View view;
    // One lookup serves both the listView field and the item-click listener; the id must name a
    // ListView or the cast throws.
    view = Utils.findRequiredView(source, R.id.flashcard_list, "field 'listView' and method 'onSubjectNodeClicked'");
    target.listView = Utils.castView(view, R.id.flashcard_list, "field 'listView'", ListView.class);
    listViewClickTarget = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onSubjectNodeClicked(p2);
      }
    });
    // emptyText is the view with the platform empty id, which the fragment later passes to
    // setEmptyView.
    target.emptyText = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'emptyText'", TextView.class);
  }

  @Override
  public void unbind() {
    FlashcardConceptListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.emptyText = null;

    ((AdapterView<?>) listViewClickTarget).setOnItemClickListener(null);
    listViewClickTarget = null;
  }
}
