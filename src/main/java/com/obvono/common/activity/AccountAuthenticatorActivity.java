/*
 * Bridges an activity to the AccountManager request that launched it. onCreate takes the response
 * object from the intent extra and tells it the request continues. Subclasses store a result with
 * setResultBundle, and finish reports that bundle, or a canceled error when none was set.
 */
package com.obvono.common.activity;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AccountAuthenticatorActivity extends AppCompatActivity {

    public AccountAuthenticatorResponse authenticatorResponse = null;
    public Bundle resultBundle = null;

    public AccountAuthenticatorActivity() {
        authenticatorResponse = null;
        resultBundle = null;
    }

    public final void setResultBundle(Bundle bundle) {
        resultBundle = bundle;
    }

    @Override
    public void finish() {
        if (authenticatorResponse != null) {
            // send the result bundle back if set, otherwise send an error.
            if (resultBundle != null) {
                authenticatorResponse.onResult(resultBundle);
            } else {
                authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            // Clearing the response makes a second finish call report nothing, so the requester
            // hears back once.
            authenticatorResponse = null;
        }
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (authenticatorResponse != null) {
            authenticatorResponse.onRequestContinued();
        }
    }
}
