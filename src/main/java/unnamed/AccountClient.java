package unnamed;

import com.obvono.common.activity.VtAccountAuthenticatorActivity;

/**
 * Finds, creates and signs in the app's account for the start-up activity. Results come back
 * through the Listener, possibly off the UI thread.
 */
public interface AccountClient {
    interface Listener {
        void onNoAccountFound();

        void onError(String message);

        void onRegisteredUserFound(long userId, String userName, boolean register);

        void onAccountCreated(String accountName, String accountType);

        void onGuestUserFound(long userId, String userName, boolean register);

        /** The onboarding screen closed without adding an account (cancel, or continue as guest). */
        void onAuthCancelled();
    }

    void setListener(Listener listener);

    /**
     * Reports the account named accountName (any account when null). Without one, the onboarding
     * screen opens when promptIfNone is set; otherwise onNoAccountFound. An account whose token was
     * spent opens the sign-in screen.
     */
    void checkForAccounts(boolean promptIfNone, String accountName);

    void createAnonymousAccount();

    /** Opens the onboarding screen; userIdToUpgrade names the guest that registering upgrades. */
    void showAuthenticator(Long userIdToUpgrade, VtAccountAuthenticatorActivity.InitialView initialView,
                           boolean showReturnLink, String trademarkDisclaimer);

    /** The user's account stays the current one, but its token is spent: the next check asks to sign in. */
    void setCurrentUserId(long userId);
}
