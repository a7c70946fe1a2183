/*
 * Looks up the drawer_label text in a drawer row and stores it on the DrawerAdapter holder. unbind
 * clears the holder field and the stored holder, so a second unbind throws.
 */
package com.obvono.learningtools.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.R;

import butterknife.internal.Utils;

public class DrawerAdapter$ViewHolder_ViewBinding implements Unbinder {
  public DrawerAdapter.ViewHolder target;

  public DrawerAdapter$ViewHolder_ViewBinding(DrawerAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws if the row lacks a TextView with this id.
    target.drawerTitle = Utils.findRequiredViewAsType(source, R.id.drawer_label, "field 'drawerTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    DrawerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.drawerTitle = null;
  }
}
