/*
 * Binds the drawer layout and the drawer list of a DrawerActivity from its view tree, and clears
 * both on unbind.
 */
package com.obvono.learningtools.activity;

import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvono.learningtools.R;

/**
 * Binds the drawer views that every drawer screen's layout holds.
 */
public class DrawerActivity_ViewBinding implements Unbinder {
    public DrawerActivity target;

    public DrawerActivity_ViewBinding(DrawerActivity target) {
        // With only the activity given, the whole window's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    public DrawerActivity_ViewBinding(DrawerActivity target, View source) {
        this.target = target;
        // Fails at once if a view is missing or of another type, so setupDrawer never sees these
        // fields as null.
        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        target.drawerList = Utils.findRequiredViewAsType(source, R.id.left_drawer, "field 'drawerList'", ListView.class);
    }

    @Override
    public void unbind() {
        DrawerActivity target = this.target;
        // Unbinding a second time throws, since target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.drawerLayout = null;
        target.drawerList = null;
    }
}
