package com.obvono.learningtools.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.obvono.learningtools.R;
import com.obvono.learningtools.activity.DrawerActivity;
import com.obvono.learningtools.activity.ShareToFriendsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.Session;
import unnamed.User;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {
    /** Opens About from the action bar menu of a screen. */
    static AboutDialog openAbout(DrawerActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_about);
        // Idling commits the dialog fragment's transaction, so it can then be found by its "about"
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (AboutDialog) activity.getSupportFragmentManager().findFragmentByTag("about");
    }

    @Test
    public void aboutOpensLinksLicencesFeedbackAndSharing() {
        // The screen is given a current user, a blank User, before it is created.
        Session.setCurrentUser(new User());
        DrawerActivity activity = Robolectric.setupActivity(DrawerActivity.class);
        AboutDialog about = openAbout(activity);

        TextView privacy = about.getDialog().findViewById(R.id.link_privacy_policy);
        ((Spanned) privacy.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(privacy);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.url_privacy_policy), browser.getDataString());

        about.getDialog().findViewById(R.id.link_licenses).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The licences dialog must be showing and must not be cancelable.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());

        about.getDialog().findViewById(R.id.report_copyright).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SendFeedbackDialog feedback = (SendFeedbackDialog) activity.getSupportFragmentManager().findFragmentByTag("feedback");
        assertEquals(activity.getString(R.string.subject_copyright_issue), feedback.subjectText.getText().toString());

        about.getDialog().findViewById(R.id.share_to_friends).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareToFriendsActivity.class.getName(), share.getComponent().getClassName());
        // The share intent is only recorded, so the share screen is built from it.
        ShareToFriendsActivity shareScreen = Robolectric.buildActivity(ShareToFriendsActivity.class, share).setup().get();
        shareScreen.findViewById(R.id.share_now_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(shareScreen).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND intent in its EXTRA_INTENT extra.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
