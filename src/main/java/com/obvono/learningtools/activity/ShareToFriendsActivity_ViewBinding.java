/*
 * Wires a ShareToFriendsActivity to its inflated layout. The constructor finds the header text
 * view and the share button under the source view, stores the text view on the activity, and sends
 * debounced button clicks to onShareClicked. unbind undoes both and may run only once.
 */
package com.obvono.learningtools.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ShareToFriendsActivity_ViewBinding implements Unbinder {
    public ShareToFriendsActivity target;

    public View shareNowButton;

    public ShareToFriendsActivity_ViewBinding(final ShareToFriendsActivity target, View source) {
        this.target = target;

        View view;
        target.shareToFriendsMessage = Utils.findRequiredViewAsType(source, R.id.share_to_friends_header, "field 'shareToFriendsMessage'", TextView.class);
        view = Utils.findRequiredView(source, R.id.share_now_button, "method 'onShareClicked'");
        shareNowButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onShareClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ShareToFriendsActivity target = this.target;
        // The first unbind clears target, so a second call throws here before it touches the
        // already-nulled views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.shareToFriendsMessage = null;

        shareNowButton.setOnClickListener(null);
        shareNowButton = null;
    }
}
