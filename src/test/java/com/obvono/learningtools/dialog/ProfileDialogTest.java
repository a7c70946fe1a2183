package com.obvono.learningtools.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.obvono.learningtools.R;
import com.obvono.learningtools.activity.DrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.Session;
import unnamed.User;

@RunWith(RobolectricTestRunner.class)
public class ProfileDialogTest {
    @Test
    public void drawerOpensThePrefilledProfileAndSaveChecksEmailAndPassword() {
        User user = new User();
        user.setId(3);
        user.setRegistered(true);
        user.setFirstName("Ann");
        user.setLastName("Lee");
        user.setEmail("ann@example.com");
        Session.setCurrentUser(user);
        DrawerActivity activity = Robolectric.setupActivity(DrawerActivity.class);
        activity.onDrawerItemClicked("Profile");
        shadowOf(Looper.getMainLooper()).idle();
        ProfileDialog dialog = (ProfileDialog) activity.getSupportFragmentManager().findFragmentByTag("profile");
        assertEquals("Ann", dialog.firstName.getText().toString());
        assertEquals("ann@example.com", dialog.email.getText().toString());

        dialog.email.setText("ann@");
        dialog.password.setText("short");
        dialog.onSaveClicked();
        String errors = errorText();
        assertTrue(errors.contains(activity.getString(R.string.profile_error_email_not_valid)));
        assertTrue(errors.contains(activity.getString(R.string.password_length_invalid, 8)));
        assertTrue(dialog.isAdded());
    }

    private static String errorText() {
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return ((TextView) alert.findViewById(R.id.wrap_text)).getText().toString();
    }
}
