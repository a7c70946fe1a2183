/*
 * Drives MainActivity under Robolectric through its start-up paths: first-run onboarding, a
 * sign-in after a wrong password, a rejected user sync, and offline dialogs. launch builds a fresh
 * activity. awaitOnboarding catches the account activity that MainActivity starts for a result and
 * builds it from that intent. submit fills in and clicks its form, and close passes its result
 * back to main. The request field links these helpers, so awaitOnboarding must run before submit
 * or close. Every wait polls through StubServerRule.await until an intent or a dialog shows up.
 */
package com.obvono.learningtools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.obvono.common.activity.DefaultVtAccountAuthenticatorActivity;
import com.obvono.common.activity.VtAccountAuthenticatorActivity.InitialView;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.StubServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import unnamed.ApiClient;
import unnamed.AuthSession;
import unnamed.NavigationEvent;
import unnamed.NetworkSettings;
import unnamed.Session;
import unnamed.UserPreferences;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Rule that serves the requests these tests and the app make, and supplies the await used for
     * polling.
     */
    @Rule public StubServerRule stub = new StubServerRule();

    private final LearningToolsApplication app = LearningToolsApplication.getInstance();
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Last intent main started for a result, captured by awaitOnboarding; close needs it to route
     * the onboarding result back to main.
     */
    private ShadowActivity.IntentForResult request;

    /** Each start-up activity leaves the event bus, which outlives a test. */
    @After
    public void destroy() {
        controller.pause().stop().destroy();
    }

    private MainActivity launch() {
        // A second launch in one test tears down the earlier activity first, so only one
        // MainActivity stays alive, as in the second half of the first test.
        if (controller != null) controller.pause().stop().destroy();
        // setup runs create, start, postCreate, resume and visible, so the activity's start-up
        // logic has already begun when this returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return main = controller.get();
    }

    private DefaultVtAccountAuthenticatorActivity awaitOnboarding(InitialView view) throws Exception {
        // getNextStartedActivityForResult removes each entry it returns, so each poll looks at the
        // next request main made.
        StubServerRule.await(() -> (request = shadowOf(main).getNextStartedActivityForResult()) != null);
        // getIntExtra returns 0 when initial_view is absent, so a missing extra fails unless the
        // expected value is 0.
        assertEquals(view.getValue(), request.intent.getIntExtra("initial_view", 0));
        // Builds the onboarding activity from the same intent, so it opens on the view that was
        // asked for.
        return Robolectric.buildActivity(DefaultVtAccountAuthenticatorActivity.class, request.intent).setup().get();
    }

    /** Fills and submits the onboarding form, then hands its result back when it closed. */
    private DefaultVtAccountAuthenticatorActivity submit(DefaultVtAccountAuthenticatorActivity onboarding, String email,
                                                         String password, int button) throws Exception {
        ((EditText) onboarding.findViewById(R.id.email_text)).setText(email);
        ((EditText) onboarding.findViewById(R.id.password_text)).setText(password);
        onboarding.findViewById(button).performClick();
        // Stops waiting when the activity finishes after a success, or when its error text shows
        // after a rejection such as a wrong password.
        StubServerRule.await(() -> onboarding.isFinishing() || onboarding.findViewById(R.id.error_text).isShown());
        // Only a finishing activity has a result to hand back; after an error the same activity is
        // returned, so the caller can submit again.
        if (onboarding.isFinishing()) close(onboarding);
        return onboarding;
    }

    private void close(DefaultVtAccountAuthenticatorActivity onboarding) {
        // Delivers the onboarding's result code and data to main, as if it were answering
        // request's intent.
        shadowOf(main).receiveResult(request.intent, shadowOf(onboarding).getResultCode(), shadowOf(onboarding).getResultIntent());
    }

    private AlertDialog awaitDialogWith(int buttonText) throws Exception {
        StubServerRule.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Matches only a showing AlertDialog whose positive button reads the given string, so
            // older dialogs and other alerts are skipped.
            return d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) != null
                    && app.getString(buttonText).contentEquals(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText());
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void awaitStarted(Class<?> activity) throws Exception {
        StubServerRule.await(() -> {
            // Each poll removes the next started intent, so intents for other activities are
            // thrown away until the wanted one appears.
            Intent started = shadowOf(main).getNextStartedActivity();
            return started != null && activity.getName().equals(started.getComponent().getClassName());
        });
    }

    /**
     * true makes a connected Wi-Fi network the active one; false clears the active network, so
     * connectivity checks find none.
     */
    private void goOnline(boolean online) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        android.net.NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void firstRunGuestDeclinesRegisteringAndReachesFindTutorWithThePromptShownOnce() throws Exception {
        // On a first run, onboarding opens on the register view, and link_return leaves it without
        // registering.
        launch();
        DefaultVtAccountAuthenticatorActivity onboarding = awaitOnboarding(InitialView.REGISTER);
        onboarding.findViewById(R.id.link_return).performClick();
        close(onboarding);
        // Allowing the question-of-the-day prompt must record that it was shown and turn on its
        // notifications.
        awaitDialogWith(R.string.button_qotd_allow).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitStarted(FindTutorDrawerActivity.class);
        assertTrue(Session.getCurrentUser().isGuest());
        assertTrue(new UserPreferences(app).hasShownQotdPrompt());
        assertTrue(app.getPreferences().getBoolean("qotdEnableNotifications", false));

        // The second launch must go straight to FindTutor without showing the prompt again.
        launch();
        awaitStarted(FindTutorDrawerActivity.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void registeredGuestSignsInAgainAsAnotherUserAfterAWrongPassword() throws Exception {
        launch();
        // Registers with a new address; submit hands the successful result back to main.
        submit(awaitOnboarding(InitialView.REGISTER), "new@example.com", "password1", R.id.button_register);
        // Declining the prompt still continues to FindTutor.
        awaitDialogWith(R.string.button_qotd_allow).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitStarted(FindTutorDrawerActivity.class);
        long userId = Session.getCurrentUserId();
        assertEquals("new@example.com", Session.getCurrentUser().getEmail());

        // The drawer event for signing in as another user reopens onboarding, this time on the
        // sign-in view.
        main.onEvent(new NavigationEvent("SignInAnotherUser"));
        DefaultVtAccountAuthenticatorActivity signIn = submit(awaitOnboarding(InitialView.SIGNIN), "new@example.com",
                "wrong-password", R.id.button_sign_in);
        // The wrong password keeps the activity open and shows this error text.
        assertEquals("Wrong e-mail or password", ((TextView) signIn.findViewById(R.id.error_text)).getText().toString());
        submit(signIn, "new@example.com", "password1", R.id.button_sign_in);
        awaitStarted(FindTutorDrawerActivity.class);
        // Signing in with the right password restores the same user id as before, now marked as
        // registered.
        assertEquals(userId, Session.getCurrentUser().getId());
        assertTrue(Session.getCurrentUser().isRegistered());
    }

    @Test
    public void unauthorizedUserSyncSendsARegisteredUserBackToSignIn() throws Exception {
        // Signs in through the API first to get a real token and user id; the one-element array
        // lets the callback lambda store the reply.
        AuthSession[] session = new AuthSession[1];
        com.google.gson.JsonObject form = new com.google.gson.JsonObject();
        form.addProperty("email", "student@example.com");
        form.addProperty("password", "learning123");
        new ApiClient().post("auth/signin", form, AuthSession.class, r -> session[0] = (AuthSession) r, null);
        StubServerRule.await(() -> session[0] != null);
        AccountManager accounts = AccountManager.get(app);
        // Installs that session as an Android account holding a user token, the token type and the
        // user id.
        Account account = new Account(session[0].accountName, AuthSession.ACCOUNT_TYPE);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, AuthSession.TOKEN_TYPE_USER, session[0].token);
        accounts.setUserData(account, AuthSession.KEY_TOKEN_TYPE, AuthSession.TOKEN_TYPE_USER);
        accounts.setUserData(account, AuthSession.KEY_USER_ID, Long.toString(session[0].userId));
        // Caches a user record marked registered under the key user.<id>; for id 42 the key is
        // user.42 and the value is {"id":42,"registered":true}.
        app.getPreferences().edit().putString("user." + session[0].userId,
                "{\"id\":" + session[0].userId + ",\"registered\":true}").apply();

        // With this flag set, the user sync is rejected as unauthorized, and start-up must then
        // open onboarding on the sign-in view.
        NetworkSettings.unauthorized = true;
        launch();
        awaitOnboarding(InitialView.SIGNIN);
    }

    @Test
    public void offlineStartAndDrawerTargetOfferRetryAndExitApp() throws Exception {
        // Starting with no network shows the connectivity dialog, which has a settings button.
        goOnline(false);
        launch();
        assertEquals(app.getString(R.string.title_connectivity),
                shadowOf(awaitDialogWith(R.string.button_settings)).getTitle().toString());

        // Choosing a drawer target while offline shows the dialog again; once the network is back,
        // its neutral button retries.
        main.onEvent(new NavigationEvent("PracticeTest"));
        AlertDialog offline = awaitDialogWith(R.string.button_settings);
        goOnline(true);
        offline.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Advances the main looper one second so the retry's delayed steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(main).getNextStartedActivity();
        // The retry starts the activity mapped to PracticeTest and marks it as launched from the
        // drawer.
        assertEquals(MainActivity.targetActivities.get("PracticeTest").getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("launchFromDrawer", false));

        // ExitApp finishes MainActivity.
        main.onEvent(new NavigationEvent("ExitApp"));
        assertTrue(main.isFinishing());
    }
}
