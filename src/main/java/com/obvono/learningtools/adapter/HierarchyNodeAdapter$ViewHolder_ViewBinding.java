/*
 * Looks up the hierarchy_node_name text in a tree row and stores it on the HierarchyNodeAdapter
 * holder. unbind clears the field and the stored holder, so a second unbind throws.
 */
package com.obvono.learningtools.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.R;

import butterknife.internal.Utils;

public class HierarchyNodeAdapter$ViewHolder_ViewBinding implements Unbinder {
  public HierarchyNodeAdapter.ViewHolder target;

  public HierarchyNodeAdapter$ViewHolder_ViewBinding(HierarchyNodeAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Throws if the row has no TextView with this id.
    target.nodeName = Utils.findRequiredViewAsType(source, R.id.hierarchy_node_name, "field 'nodeName'", TextView.class);
  }

  @Override
  public void unbind() {
    HierarchyNodeAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.nodeName = null;
  }
}
