/*
 * Connects the call_tutoring view in a TutorDetailActivity layout to callVtClicked through a
 * debounced click listener, and detaches it in unbind.
 */
package com.obvono.learningtools.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvono.learningtools.R;


public class TutorDetailActivity_ViewBinding implements Unbinder {
    public TutorDetailActivity target;

    public View callTutoringButton;

    public TutorDetailActivity_ViewBinding(final TutorDetailActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.call_tutoring, "method 'callVtClicked'");
        callTutoringButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.callVtClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // Unbind may run only once; the cleared target makes a second call throw. Removing the
        // listener stops the view from calling into the activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        callTutoringButton.setOnClickListener(null);
        callTutoringButton = null;
    }
}
