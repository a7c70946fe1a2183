package com.obvono.learningtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obvono.common.activity.DefaultVtAccountAuthenticatorActivity;
import com.obvono.learningtools.activity.FindTutorDrawerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.Session;

/**
 * Starts the app from the launcher as the start command does: a first run offers the new guest
 * the register screen; continuing as the guest brings the question-of-the-day prompt, then the
 * find-a-tutor screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule public StubServerRule stub = new StubServerRule();
    @Rule public AppHost host = new AppHost();

    @Test
    public void firstRunOffersRegistrationThenFindsATutorAsGuest() throws Exception {
        DefaultVtAccountAuthenticatorActivity onboarding = (DefaultVtAccountAuthenticatorActivity) host.launch();
        assertTrue(onboarding.findViewById(R.id.link_return).isShown());

        onboarding.findViewById(R.id.link_return).performClick();
        host.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(host.settle() instanceof FindTutorDrawerActivity);
        assertEquals(false, Session.getCurrentUser().isRegistered());
    }
}
