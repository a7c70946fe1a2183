package com.obvono.learningtools.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.R;

import unnamed.yd;
import unnamed.zd;

public class ShareToFriendsActivity_ViewBinding implements Unbinder {
    public ShareToFriendsActivity target;

    public View shareNowButton;

    public ShareToFriendsActivity_ViewBinding(final ShareToFriendsActivity target, View source) {
        this.target = target;

        View view;
        target.shareToFriendsMessage = zd.c(source, R.id.share_to_friends_header, "field 'shareToFriendsMessage'", TextView.class);
        view = zd.a(source, R.id.share_now_button, "method 'onShareClicked'");
        shareNowButton = view;
        view.setOnClickListener(new yd() {
            @Override
            public void a(View clicked) {
                target.onShareClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // The field is nulled before the views are touched, so a second unbind throws instead of
        // clearing the bindings twice.
        ShareToFriendsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.shareToFriendsMessage = null;

        // Removing the listener drops the view's reference to the anonymous callback, which holds
        // the activity.
        shareNowButton.setOnClickListener(null);
        shareNowButton = null;
    }
}
