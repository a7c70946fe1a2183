/*
 * Inflates the registration form and checks the e-mail and password on the device. A valid form
 * goes to the shared onboarding submit as "auth/register". A view is logged to onboarding
 * analytics on every resume, not only on the first creation. The sign-in link hands control back
 * to the onboarding host.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvono.learningtools.R;

/**
 * Onboarding: create an account with e-mail and password. When the screen names a guest to
 * upgrade, the guest's token goes along and that guest becomes the registered user.
 */
public class RegisterFragment extends OnboardingFragment {
    /**
     * Passwords shorter than this fail before any request is sent, and the same number is filled
     * into the error text.
     */
    public static final int MIN_PASSWORD_LENGTH = 8;

    private EditText emailText;
    private EditText passwordText;
    private TextView errorText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        emailText = view.findViewById(R.id.email_text);
        passwordText = view.findViewById(R.id.password_text);
        errorText = view.findViewById(R.id.error_text);
        view.findViewById(R.id.button_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        view.findViewById(R.id.link_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnboardingHost().openSignIn();
            }
        });
        bindReturnLink(view, OnboardingAnalytics.Page.Register);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getAnalytics().logEvent(OnboardingAnalytics.Page.Register, OnboardingAnalytics.Action.View);
    }

    private void register() {
        String email = emailText.getText().toString().trim();
        String password = passwordText.getText().toString();
        String error = null;
        // The e-mail is checked first, so when both fields are bad only the e-mail error shows.
        // The e-mail is trimmed but the password is not, so spaces count toward the 8 characters.
        // Example: "abc" fails with the length message naming 8.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) error = getString(R.string.profile_error_email_not_valid);
        else if (password.length() < MIN_PASSWORD_LENGTH) error = getString(R.string.password_length_invalid, MIN_PASSWORD_LENGTH);
        if (error != null) {
            showError(OnboardingAnalytics.Page.Register, OnboardingAnalytics.Reason.InvalidInput, errorText, error);
            return;
        }
        JsonObject form = new JsonObject();
        form.addProperty("email", email);
        form.addProperty("password", password);
        // -1 means there is no guest to upgrade. In that case the check below matches no account
        // and no guestToken is sent.
        long guestId = getAuthenticatorActivity().getUserIdToUpgrade();
        AccountManager accountManager = AccountManager.get(getActivity().getApplicationContext());
        // Scans every account of the app's type for one whose stored user id equals the guest id.
        // On a match, its cached guest token is peeked without a network request and added. If
        // several match, the last match wins, because addProperty overwrites.
        for (Account a : accountManager.getAccountsByType(AuthSession.ACCOUNT_TYPE)) {
            if (guestId != -1 && Long.toString(guestId).equals(accountManager.getUserData(a, AuthSession.KEY_USER_ID))) {
                form.addProperty("guestToken", accountManager.peekAuthToken(a, AuthSession.TOKEN_TYPE_GUEST));
            }
        }
        submit(OnboardingAnalytics.Page.Register, "auth/register", form, errorText);
    }
}
