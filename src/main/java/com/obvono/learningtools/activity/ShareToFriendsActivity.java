/*
 * Shows a share invitation whose header text is formatted with the app's name, and on
 * onShareClicked logs the tap and passes this activity to ShareHelper.share. The screen closes if
 * no user is signed in.
 */
package com.obvono.learningtools.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obvono.learningtools.R;

import unnamed.AnalyticsEvent;
import unnamed.Session;
import unnamed.ShareHelper;

public class ShareToFriendsActivity extends VTActivity {
    public TextView shareToFriendsMessage;

    public String appName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(AnalyticsEvent.EventCategory.ShareToFriends);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_to_friends);
        ButterKnife.bind(this);
        if (Session.getCurrentUser() == null) { finish(); }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        appName = getString(R.string.app_name);

        // header_share_to_friends takes the app name as its format argument.
        shareToFriendsMessage.setText(getString(R.string.header_share_to_friends, appName));
    }

    public void onShareClicked() {
        // Unlike the other taps in these screens, this event sets a category and target but no
        // action.
        eventTracker.track(new AnalyticsEvent.Builder()
                .setCategory(AnalyticsEvent.EventCategory.ShareToFriends)
                .setTarget(AnalyticsEvent.EventTarget.Share)
                .build());
        ShareHelper.share(this);
    }
}
