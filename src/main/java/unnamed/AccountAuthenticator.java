/*
 * AccountManager's authenticator for this account type. addAccount replies with an intent for the
 * onboarding activity instead of a result, carrying the caller's options and the response.
 * getAuthToken returns the stored token when there is one; otherwise it falls back to addAccount
 * with the sign-in view. editProperties throws, confirmCredentials, getAuthTokenLabel and
 * updateCredentials return null, and hasFeatures answers false.
 */
package unnamed;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvono.common.activity.DefaultVtAccountAuthenticatorActivity;
import com.obvono.common.activity.VtAccountAuthenticatorActivity;

/**
 * The app's account type for AccountManager: adding an account, or a token that is not there,
 * opens the onboarding screen, which signs in or registers against the server.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {
    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    /** options carry the onboarding screen's extras (initial_view, user_id_to_upgrade, ...). */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Intent intent = new Intent(context, DefaultVtAccountAuthenticatorActivity.class);
        if (options != null) intent.putExtras(options);
        // A null token type defaults to the user token type, so the onboarding screen always
        // receives an auth_type extra.
        intent.putExtra("auth_type", authTokenType != null ? authTokenType : AuthSession.TOKEN_TYPE_USER);
        // The response travels with the intent so the onboarding activity can complete the
        // AccountManager request once an account is added.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle reply = new Bundle();
        reply.putParcelable(AccountManager.KEY_INTENT, intent);
        return reply;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        // peekAuthToken only reads the cached token and makes no network call. A token that was
        // invalidated reads as null here.
        String token = AccountManager.get(context).peekAuthToken(account, authTokenType);
        if (token == null) {
            Bundle signIn = new Bundle();
            signIn.putInt("initial_view", VtAccountAuthenticatorActivity.InitialView.SIGNIN.getValue());
            // Reuses addAccount, so the reply carries an onboarding intent opened on sign-in, with
            // the requested token type kept as auth_type.
            return addAccount(response, account.type, authTokenType, null, signIn);
        }
        Bundle reply = new Bundle();
        reply.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        reply.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        reply.putString(AccountManager.KEY_AUTHTOKEN, token);
        return reply;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle reply = new Bundle();
        // Every feature query answers false, whichever features are asked for.
        reply.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return reply;
    }
}
