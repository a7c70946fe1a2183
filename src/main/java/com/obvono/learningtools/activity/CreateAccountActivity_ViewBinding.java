/*
 * Connects the create-account and not-now buttons in CreateAccountActivity's layout to its two
 * click handlers. The views are kept in fields so that unbind can remove those listeners again.
 */
package com.obvono.learningtools.activity;

import android.view.View;

import butterknife.Unbinder;

import com.obvono.learningtools.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CreateAccountActivity_ViewBinding implements Unbinder {

    public CreateAccountActivity target;

    public View createAccountView;

    public View notNowView;

    public CreateAccountActivity_ViewBinding(final CreateAccountActivity activity, View source) {
        target = activity;

        View viewRequired;

        // findRequiredView throws if the id is missing from the layout. The description string
        // names the handler that needs it and is used in that error message.
        viewRequired = Utils.findRequiredView(source, R.id.button_create_account, "method 'createAccountClicked'");
        createAccountView = viewRequired;
        // The debouncing listener drops rapid repeat taps, so the analytics event and finish() are
        // not run twice from one double tap.
        viewRequired.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.createAccountClicked();
            }
        });

        viewRequired = Utils.findRequiredView(source, R.id.button_not_now, "method 'notNowClicked'");
        notNowView = viewRequired;
        viewRequired.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.notNowClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // Nulling target marks the binding as cleared, so a second unbind call throws here instead
        // of failing on the already nulled view fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        createAccountView.setOnClickListener(null);
        createAccountView = null;

        notNowView.setOnClickListener(null);
        notNowView = null;
    }

}
