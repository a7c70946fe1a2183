/*
 * Each onboarding fragment has its own ApiClient and reaches its activity through three casts, so
 * the activity must implement OnboardingHost and OnboardingAnalytics and be a
 * VtAccountAuthenticatorActivity. submit hides any earlier error and the keyboard, then posts the
 * form. On success it builds the account Intent and hands it to onAccountAdded. On failure it
 * shows the message in the error view and logs a Failed event. Both callbacks first check isAdded,
 * so a fragment removed while the request runs does nothing.
 */
package unnamed;

import android.accounts.AccountManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvono.common.activity.VtAccountAuthenticatorActivity;
import com.obvono.learningtools.R;

/**
 * Base of the onboarding screen's fragments: sends a sign-in or registration form to the server
 * and hands the account it gets to the screen, or shows the error.
 */
public abstract class OnboardingFragment extends Fragment {
    /**
     * Created per fragment instance, not injected.
     */
    protected final ApiClient apiClient = new ApiClient();

    public OnboardingHost getOnboardingHost() {
        // getActivity is null while the fragment is detached; an activity that does not implement
        // the interface fails here with ClassCastException.
        return (OnboardingHost) getActivity();
    }

    public OnboardingAnalytics getAnalytics() {
        return (OnboardingAnalytics) getActivity();
    }

    public VtAccountAuthenticatorActivity getAuthenticatorActivity() {
        return (VtAccountAuthenticatorActivity) getActivity();
    }

    /** The return link shows when the caller asked for it, and goes back as a guest. */
    protected void bindReturnLink(View view, final OnboardingAnalytics.Page page) {
        View link = view.findViewById(R.id.link_return);
        // Visibility is fixed once, when the view is bound.
        link.setVisibility(getAuthenticatorActivity().getShowReturnLink() ? View.VISIBLE : View.GONE);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAnalytics().continueAsGuest(page);
            }
        });
    }

    protected void showError(OnboardingAnalytics.Page page, OnboardingAnalytics.Reason reason, TextView errorView,
                             String message) {
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
        // The shown message also goes into the analytics event as its reason details.
        getAnalytics().logEventWithReason(page, OnboardingAnalytics.Action.Failed, reason, message);
    }

    /** Posts the form to path (auth/signin, auth/register); the reply is the account to add. */
    protected void submit(final OnboardingAnalytics.Page page, String path, Object form, final TextView errorView) {
        // Clears the previous attempt's error before the new request.
        errorView.setVisibility(View.GONE);
        AlertHelper.hideKeyboard(getActivity());
        apiClient.post(path, form, AuthSession.class, new ApiClient.SuccessCallback<AuthSession>() {
            @Override
            public void onSuccess(AuthSession session) {
                // Once the fragment is detached, getAnalytics would have no activity, so the reply
                // is dropped.
                if (!isAdded()) return;
                getAnalytics().logEvent(page, OnboardingAnalytics.Action.Submit);
                Intent account = new Intent();
                account.putExtra(AccountManager.KEY_ACCOUNT_NAME, session.accountName);
                account.putExtra(AccountManager.KEY_ACCOUNT_TYPE, AuthSession.ACCOUNT_TYPE);
                account.putExtra(AccountManager.KEY_AUTHTOKEN, session.token);
                account.putExtra(AuthSession.KEY_USER_ID, session.userId);
                // The extra keys are those listed on OnboardingAnalytics.onAccountAdded.
                account.putExtra("authtoken_is_jwt", session.jwt);
                getAnalytics().onAccountAdded(account);
            }
        }, new ApiClient.ErrorCallback() {
            @Override
            public void onUnauthorized() {
                // A 401 on sign-in or register is shown as the generic server error, and is logged
                // through onError with reason ServerError.
                if (isAdded()) onError(getString(R.string.error_server));
            }

            @Override
            public void onError(String message) {
                if (isAdded()) showError(page, OnboardingAnalytics.Reason.ServerError, errorView, message);
            }
        });
    }
}
