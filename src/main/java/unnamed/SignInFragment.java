/*
 * Inflates the sign-in form, with links to registration and back, and logs a view to onboarding
 * analytics on every resume. A non-empty e-mail and password are sent as "auth/signin" through the
 * shared onboarding submit.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvono.learningtools.R;

/**
 * Onboarding: sign in with e-mail and password.
 */
public class SignInFragment extends OnboardingFragment {
    private EditText emailText;
    private EditText passwordText;
    private TextView errorText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        emailText = view.findViewById(R.id.email_text);
        passwordText = view.findViewById(R.id.password_text);
        errorText = view.findViewById(R.id.error_text);
        view.findViewById(R.id.button_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        view.findViewById(R.id.link_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnboardingHost().openRegister();
            }
        });
        bindReturnLink(view, OnboardingAnalytics.Page.SignIn);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getAnalytics().logEvent(OnboardingAnalytics.Page.SignIn, OnboardingAnalytics.Action.View);
    }

    private void signIn() {
        String email = emailText.getText().toString().trim();
        String password = passwordText.getText().toString();
        // Only emptiness is checked here, unlike registration. The e-mail is trimmed, so one made
        // only of spaces counts as empty. The password is not trimmed, so a password of spaces
        // passes.
        if (email.isEmpty() || password.isEmpty()) {
            showError(OnboardingAnalytics.Page.SignIn, OnboardingAnalytics.Reason.InvalidInput, errorText,
                    getString(R.string.error_fields_required));
            return;
        }
        JsonObject form = new JsonObject();
        form.addProperty("email", email);
        form.addProperty("password", password);
        // The same errorText that shows the local input error is handed to submit, just as in
        // registration.
        submit(OnboardingAnalytics.Page.SignIn, "auth/signin", form, errorText);
    }
}
