/*
 * Drives the feedback dialog opened from the About dialog's contact link under Robolectric and
 * checks its form validation and what reaches the stub server's feedback list. One test uses an
 * unfinished address and an empty message, then valid fields with nobody signed in. The other
 * signs in first and sends a message under a subject loaded from the server. Both tests go through
 * contactUs(), which stores the activity that the string lookups in the assertions need.
 */
package com.obvono.learningtools.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvono.learningtools.R;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.activity.DrawerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SendFeedbackDialogTest {
    @Rule public StubServerRule stub = new StubServerRule();

    private DrawerActivity activity;

    /** About's "Contact us", once the subjects have loaded. */
    private SendFeedbackDialog contactUs() throws Exception {
        activity = Robolectric.setupActivity(DrawerActivity.class);
        AboutDialogTest.openAbout(activity).getDialog().findViewById(R.id.contact_us).performClick();
        // Robolectric's main looper runs posted tasks only when idled, so work queued by the click
        // runs here, before the dialog fragment is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        final SendFeedbackDialog dialog = (SendFeedbackDialog) activity.getSupportFragmentManager().findFragmentByTag("feedback");
        StubServerRule.await(() -> dialog.sendButton.isEnabled());
        return dialog;
    }

    @Test
    public void checksAddressAndMessageAndAGuestWithoutTokenIsNotSent() throws Exception {
        SendFeedbackDialog dialog = contactUs();
        // "ann@" fails the address check and the message is still empty, so both errors are
        // expected together in the latest dialog's text view, joined by a newline in that order.
        dialog.fromText.setText("ann@");
        dialog.sendButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String errors = ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.wrap_text)).getText().toString();
        assertEquals(activity.getString(R.string.feedback_missing_email) + "\n" + activity.getString(R.string.feedback_missing_message), errors);

        // Both fields are now valid, but this test never signs in, so the send must end in the
        // not-sent alert with nothing in the stub server's received list.
        dialog.fromText.setText("ann@example.com");
        dialog.messageText.setText("Great app");
        dialog.sendButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.feedback_not_sent), shadowOf(alert).getMessage().toString());
        assertTrue(stub.server.feedback.received.isEmpty());
    }

    @Test
    public void signedInUserSendsUnderALoadedSubject() throws Exception {
        // Signing in before the dialog opens is what makes the sender field come prefilled with
        // this address.
        StubServerRule.signIn("student@example.com", "learning123");
        SendFeedbackDialog dialog = contactUs();
        assertEquals("student@example.com", dialog.fromText.getText().toString());
        assertEquals("Report a Problem", dialog.subjectSpinner.getItemAtPosition(1));
        // Position 1 must hold "Report a Problem" from the server; selecting it makes that the
        // subject sent.
        dialog.subjectSpinner.setSelection(1);
        dialog.messageText.setText("The timer stopped");
        dialog.sendButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The message reaches the server asynchronously, so the test waits for the list to fill
        // before reading its first entry.
        StubServerRule.await(() -> !stub.server.feedback.received.isEmpty());
        JsonObject sent = stub.server.feedback.received.get(0);
        assertEquals("Report a Problem", sent.get("subject").getAsString());
        assertEquals("The timer stopped", sent.get("message").getAsString());
        assertEquals("student@example.com", sent.get("from").getAsString());
    }
}
