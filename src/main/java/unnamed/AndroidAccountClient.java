/*
 * Keeps the app's account of its type in AccountManager and reports on it through the listener.
 * checkForAccounts reads the account's stored token type and user id to tell guests from
 * registered users. createAnonymousAccount registers a guest with the server and stores its token
 * and user data. showAuthenticator launches the onboarding intent built by AccountAuthenticator,
 * and onOnboardingClosed keeps only the returned account. The constructor registers the result
 * launcher, so it must run before the activity starts, and setListener must come before any call
 * that reports.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.obvono.common.activity.VtAccountAuthenticatorActivity;
import com.obvono.learningtools.R;

/**
 * AccountClient on Android's AccountManager: the app keeps one account of its type, a guest or a
 * registered user, whose token and user id are the account's token and user data. The onboarding
 * screen comes from AccountAuthenticator and reports back as an activity result.
 */
public class AndroidAccountClient implements AccountClient {
    private final ComponentActivity activity;
    private final String accountType;
    private final AccountManager accountManager;
    private final ApiClient apiClient = new ApiClient();
    /**
     * Bound to the main looper, so onboarding results reach the listener on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ActivityResultLauncher<Intent> onboarding;
    private Listener listener;

    /** Call from onCreate: the onboarding result is registered with the activity. */
    public AndroidAccountClient(ComponentActivity activity, String accountType) {
        this.activity = activity;
        this.accountType = accountType;
        accountManager = AccountManager.get(activity.getApplicationContext());
        // registerForActivityResult must be called before the activity reaches STARTED;
        // registering later throws an IllegalStateException.
        onboarding = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Intent data = result.getData();
                        // A result with no data, as on cancel, or with no account name gives a
                        // null name and so leads to onAuthCancelled.
                        onOnboardingClosed(data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                    }
                });
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void checkForAccounts(boolean promptIfNone, String accountName) {
        Account account = null;
        for (Account a : accountManager.getAccountsByType(accountType)) {
            // With a null name every account matches and the last one listed wins; with a name,
            // only that account is chosen.
            if (accountName == null || a.name.equals(accountName)) account = a;
        }
        if (account == null) {
            if (promptIfNone) showAuthenticator(null, VtAccountAuthenticatorActivity.InitialView.WELCOME, false, null);
            else listener.onNoAccountFound();
            return;
        }
        // The token type was saved as user data when the account was made. Guest and user tokens
        // are stored under different types, so it selects which token to look up.
        String tokenType = accountManager.getUserData(account, AuthSession.KEY_TOKEN_TYPE);
        if (accountManager.peekAuthToken(account, tokenType) == null) {
            // The account exists but its token is gone, for example after setCurrentUserId, so the
            // sign-in screen opens with the return link shown.
            showAuthenticator(null, VtAccountAuthenticatorActivity.InitialView.SIGNIN, true, null);
            return;
        }
        // The user id is stored as a decimal string, so "42" becomes 42.
        long userId = Long.parseLong(accountManager.getUserData(account, AuthSession.KEY_USER_ID));
        // Guests are reported with register false and registered users with register true.
        if (AuthSession.TOKEN_TYPE_GUEST.equals(tokenType)) listener.onGuestUserFound(userId, account.name, false);
        else listener.onRegisteredUserFound(userId, account.name, true);
    }

    @Override
    public void createAnonymousAccount() {
        // The guest request sends no body. On success, the session's name, token, user id and jwt
        // flag are stored on a new account.
        apiClient.post("auth/guest", null, AuthSession.class, new ApiClient.SuccessCallback<AuthSession>() {
            @Override
            public void onSuccess(AuthSession session) {
                Account account = new Account(session.accountName, accountType);
                // The account is added without a password, and must exist before the token and
                // user data below can be set on it. checkForAccounts later reads those values.
                accountManager.addAccountExplicitly(account, null, null);
                accountManager.setAuthToken(account, AuthSession.TOKEN_TYPE_GUEST, session.token);
                accountManager.setUserData(account, AuthSession.KEY_TOKEN_TYPE, AuthSession.TOKEN_TYPE_GUEST);
                accountManager.setUserData(account, AuthSession.KEY_USER_ID, Long.toString(session.userId));
                accountManager.setUserData(account, "auth_token_is_jwt", Boolean.toString(session.jwt));
                listener.onAccountCreated(account.name, accountType);
            }
        }, new ApiClient.ErrorCallback() {
            @Override
            public void onUnauthorized() {
                // An unauthorized reply is reported with the generic server error string from
                // resources.
                listener.onError(activity.getString(R.string.error_server));
            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }
        });
    }

    @Override
    public void showAuthenticator(Long userIdToUpgrade, VtAccountAuthenticatorActivity.InitialView initialView,
                                  boolean showReturnLink, String trademarkDisclaimer) {
        Bundle options = new Bundle();
        if (userIdToUpgrade != null) options.putLong("user_id_to_upgrade", userIdToUpgrade);
        options.putInt("initial_view", initialView.getValue());
        options.putBoolean("show_return_link", showReturnLink);
        options.putString("trademark_disclaimer_blurb", trademarkDisclaimer);
        // A new AccountAuthenticator builds the same intent AccountManager would receive, without
        // going through AccountManager. The null response means no AccountManager request waits;
        // the result comes back through the launcher instead.
        Bundle reply = new AccountAuthenticator(activity).addAccount(null, accountType, AuthSession.TOKEN_TYPE_USER,
                null, options);
        onboarding.launch(reply.getParcelable(AccountManager.KEY_INTENT));
    }

    @Override
    public void setCurrentUserId(long userId) {
        for (Account a : accountManager.getAccountsByType(accountType)) {
            // Accounts are matched on the stored user id string. Invalidating the token stored
            // under the account's own type makes the next checkForAccounts find none and open
            // sign-in.
            if (Long.toString(userId).equals(accountManager.getUserData(a, AuthSession.KEY_USER_ID))) {
                accountManager.invalidateAuthToken(accountType,
                        accountManager.peekAuthToken(a, accountManager.getUserData(a, AuthSession.KEY_TOKEN_TYPE)));
            }
        }
    }

    /** After the activity has resumed: a new account replaces the others (an upgraded guest, a previous user). */
    @SuppressWarnings("deprecation")
    private void onOnboardingClosed(final String accountName) {
        // Posting moves the work to a later turn of the main loop instead of running it inside the
        // result callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (accountName == null) {
                    listener.onAuthCancelled();
                    return;
                }
                for (Account a : accountManager.getAccountsByType(accountType)) {
                    // Every other account of this type is removed, leaving only the new one, such
                    // as a guest's account once that user has registered.
                    if (a.name.equals(accountName)) continue;
                    // removeAccountExplicitly exists from API 22 onward; older versions use the
                    // callback-based removeAccount, passed no callback and no handler.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) accountManager.removeAccountExplicitly(a);
                    else accountManager.removeAccount(a, null, null);
                }
                listener.onAccountCreated(accountName, accountType);
            }
        });
    }
}
