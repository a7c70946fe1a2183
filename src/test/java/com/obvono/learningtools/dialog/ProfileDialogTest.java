/*
 * Signs in on the stub server and opens the profile dialog from the drawer. It checks that the
 * dialog is filled from the account, refuses a bad email and a short password, and saves a valid
 * edit into the session user.
 */
package com.obvono.learningtools.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.obvono.learningtools.R;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.activity.DrawerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.Session;

@RunWith(RobolectricTestRunner.class)
public class ProfileDialogTest {
    @Rule public StubServerRule stub = new StubServerRule();

    @Test
    public void drawerOpensThePrefilledProfileWhichIsCheckedThenSaved() throws Exception {
        StubServerRule.signIn("student@example.com", "learning123");
        DrawerActivity activity = Robolectric.setupActivity(DrawerActivity.class);
        activity.onDrawerItemClicked("Profile");
        // The dialog is added through a fragment transaction, so the looper is idled before
        // looking it up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        ProfileDialog dialog = (ProfileDialog) activity.getSupportFragmentManager().findFragmentByTag("profile");
        assertEquals("student@example.com", dialog.email.getText().toString());

        dialog.email.setText("ann@");
        dialog.password.setText("short");
        // Both faults show in one error dialog, with the length message formatted with 8, and the
        // profile dialog stays open.
        dialog.onSaveClicked();
        String errors = ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.wrap_text)).getText().toString();
        assertTrue(errors.contains(activity.getString(R.string.profile_error_email_not_valid)));
        assertTrue(errors.contains(activity.getString(R.string.password_length_invalid, 8)));
        assertTrue(dialog.isAdded());

        dialog.firstName.setText("Ann");
        dialog.email.setText("ann@example.com");
        // An empty password passes the check.
        dialog.password.setText("");
        dialog.onSaveClicked();
        // Saving goes through the server, so wait until the session user carries the new first
        // name.
        StubServerRule.await(() -> "Ann".equals(Session.getCurrentUser().getFirstName()));
        assertEquals("ann@example.com", Session.getCurrentUser().getEmail());
    }
}
