/*
 * Exercises AndroidAccountClient against the stub server through a bare FragmentActivity host,
 * with every listener callback appended to heard as a short string so tests can assert the order
 * of events. Onboarding screens that the client starts for a result are built by hand from the
 * recorded intent, filled, submitted and then closed, and close() feeds their result back to the
 * host as the system would. The flows covered are a guest created and then upgraded by
 * registering, a sign-in after which a further account check asks again, errors that keep the
 * screen open, and the return link cancelling.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obvono.common.activity.DefaultVtAccountAuthenticatorActivity;
import com.obvono.common.activity.VtAccountAuthenticatorActivity.InitialView;
import com.obvono.learningtools.R;
import com.obvono.learningtools.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    @Rule public StubServerRule stub = new StubServerRule();

    private final ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
    private final FragmentActivity host = controller.get();
    private final AndroidAccountClient client = new AndroidAccountClient(host, AuthSession.ACCOUNT_TYPE);
    private final List<String> heard = new ArrayList<>();
    private ShadowActivity.IntentForResult request;

    {
        // Java runs the field initializers above before this block, so the controller, host and
        // client already exist here; the host is started and resumed before any test calls the
        // client.
        controller.start().resume();
        client.setListener(new AccountClient.Listener() {
            @Override
            public void onNoAccountFound() { heard.add("none"); }

            @Override
            public void onError(String message) { heard.add("error " + message); }

            @Override
            public void onRegisteredUserFound(long userId, String userName, boolean register) {
                heard.add("registered " + userId + " " + userName);
            }

            @Override
            public void onAccountCreated(String accountName, String accountType) {
                heard.add("created");
                // Creating an account triggers another account check, so each creation is followed
                // by a found-user callback; that is why the tests expect "none" at index 0 and the
                // guest at index 2 once three entries have arrived.
                client.checkForAccounts(false, accountName);
            }

            @Override
            public void onGuestUserFound(long userId, String userName, boolean register) {
                heard.add("guest " + userId);
            }

            @Override
            public void onAuthCancelled() { heard.add("cancelled"); }
        });
    }

    /** Opens the screen the client asked for, fills the form and submits it. */
    private DefaultVtAccountAuthenticatorActivity submit(String email, String password, int button) throws Exception {
        // The request is kept in the field so that close() answers the very intent the client
        // started.
        request = shadowOf(host).getNextStartedActivityForResult();
        DefaultVtAccountAuthenticatorActivity onboarding =
                Robolectric.buildActivity(DefaultVtAccountAuthenticatorActivity.class, request.intent).setup().get();
        ((EditText) onboarding.findViewById(R.id.email_text)).setText(email);
        ((EditText) onboarding.findViewById(R.id.password_text)).setText(password);
        onboarding.findViewById(button).performClick();
        // Waits for either outcome: the screen finishing on success, or the error text becoming
        // visible on failure.
        StubServerRule.await(() -> onboarding.isFinishing()
                || onboarding.findViewById(R.id.error_text).getVisibility() == View.VISIBLE);
        return onboarding;
    }

    /** Hands the onboarding screen's result back to the client, as the system does. */
    private void close(DefaultVtAccountAuthenticatorActivity onboarding) {
        // The host receives the onboarding screen's result code and intent, and idling the looper
        // lets the client's resulting callbacks reach heard.
        shadowOf(host).receiveResult(request.intent, shadowOf(onboarding).getResultCode(), shadowOf(onboarding).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String error(DefaultVtAccountAuthenticatorActivity onboarding) {
        return ((TextView) onboarding.findViewById(R.id.error_text)).getText().toString();
    }

    @Test
    public void guestIsCreatedThenUpgradedByRegistering() throws Exception {
        client.checkForAccounts(false, null);
        client.createAnonymousAccount();
        StubServerRule.await(() -> heard.size() == 3);
        assertEquals("none", heard.get(0));
        String guest = heard.get(2);
        assertTrue(guest.startsWith("guest "));

        // substring(6) drops the six characters of "guest " and leaves the id, so "guest 42" gives
        // 42 for the guest to be upgraded.
        client.showAuthenticator(Long.parseLong(guest.substring(6)), InitialView.REGISTER, true, null);
        close(submit("new@example.com", "password1", R.id.button_register));
        assertEquals(guest.replace("guest", "registered") + " new@example.com", heard.get(4));
        // the guest's account gave way to the registered one
        assertEquals(1, AccountManager.get(host).getAccountsByType(AuthSession.ACCOUNT_TYPE).length);
    }

    @Test
    public void signInAddsTheAccountAndSpentTokenAsksAgain() throws Exception {
        client.showAuthenticator(null, InitialView.SIGNIN, true, null);
        close(submit("student@example.com", "learning123", R.id.button_sign_in));
        // Index 1 is checked because the account creation from the sign-in is heard first.
        assertTrue(heard.get(1).matches("registered \\d+ student@example.com"));

        client.setCurrentUserId(Long.parseLong(heard.get(1).split(" ")[1]));
        client.checkForAccounts(false, null);
        Intent again = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(InitialView.SIGNIN.getValue(), again.getIntExtra("initial_view", 0));
    }

    @Test
    public void wrongPasswordAndEmptyFieldShowTheErrorAndStay() throws Exception {
        client.showAuthenticator(null, InitialView.SIGNIN, true, null);
        DefaultVtAccountAuthenticatorActivity onboarding = submit("student@example.com", "wrong-password", R.id.button_sign_in);
        assertFalse(onboarding.isFinishing());
        assertEquals("Wrong e-mail or password", error(onboarding));

        ((EditText) onboarding.findViewById(R.id.password_text)).setText("");
        // The error is read right after the click without waiting, so the empty-field check has to
        // set it synchronously.
        onboarding.findViewById(R.id.button_sign_in).performClick();
        assertEquals(onboarding.getString(R.string.error_fields_required), error(onboarding));
    }

    @Test
    public void returnLinkCancelsWithoutAnAccount() throws Exception {
        client.showAuthenticator(null, InitialView.REGISTER, true, null);
        request = shadowOf(host).getNextStartedActivityForResult();
        // a rotation keeps the one restored screen
        DefaultVtAccountAuthenticatorActivity onboarding =
                Robolectric.buildActivity(DefaultVtAccountAuthenticatorActivity.class, request.intent).setup().recreate().get();
        assertEquals(1, onboarding.getSupportFragmentManager().getFragments().size());
        // The return link must finish the screen, and the result handed back must reach the
        // listener as a cancellation, heard first.
        onboarding.findViewById(R.id.link_return).performClick();
        assertTrue(onboarding.isFinishing());
        close(onboarding);
        assertEquals("cancelled", heard.get(0));
    }
}
