/*
 * Wires a FlashcardMakerFragment to its inflated layout. The constructor finds the grid and empty
 * views and stores them in the fragment's fields. It also gives the empty-message view and the
 * add-stack button debounced click listeners that both call createStackClick. unbind undoes all of
 * this and may run only once per binding.
 */
package com.obvono.learningtools.fragment;

import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;

import com.obvono.learningtools.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FlashcardMakerFragment_ViewBinding implements Unbinder {
  public FlashcardMakerFragment target;

  public View emptyMessageView;

  public View fabAddStackView;

  public FlashcardMakerFragment_ViewBinding(final FlashcardMakerFragment target, View source) {
    this.target = target;

    View view;
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridview, "field 'gridView'", GridView.class);
    target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
    view = Utils.findRequiredView(source, R.id.empty_message, "method 'createStackClick'");
    emptyMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createStackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_add_stack, "method 'createStackClick'");
    fabAddStackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createStackClick();
      }
    });
  }

  @Override
  public void unbind() {
    FlashcardMakerFragment target = this.target;
    // The first unbind nulls target, so a second call fails here instead of touching cleared
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridView = null;
    target.emptyView = null;

    // Removing the listeners drops the anonymous classes that capture the fragment, so the views
    // no longer reach it.
    emptyMessageView.setOnClickListener(null);
    emptyMessageView = null;
    fabAddStackView.setOnClickListener(null);
    fabAddStackView = null;
  }
}
