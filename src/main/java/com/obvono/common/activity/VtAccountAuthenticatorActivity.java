/*
 * Reads the onboarding options from the launching intent's extras in onCreate, after the base
 * class has taken the authenticator response, and keeps them in fields that subclasses read when
 * building their screens. Missing extras fall back to defaults: "anonymous" for the token type, -1
 * for the user id, false for the return link and welcome for the first screen.
 */
package com.obvono.common.activity;

import android.os.Bundle;

import unnamed.DefaultValues;
import unnamed.Log2;
import unnamed.SpanFormatter;

/**
 * Base authenticator activity that reads the onboarding options from the launching intent.
 */
public class VtAccountAuthenticatorActivity extends AccountAuthenticatorActivity {
    public String authType;
    public long userIdToUpgrade;
    public boolean showReturnLink;
    public String trademarkDisclaimer;
    public InitialView initialView;

    public enum InitialView {
        WELCOME(1), SIGNIN(2), REGISTER(3);
        public int value;

        private InitialView(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }

        /**
         * Linear search over the constants by their number; any number other than 1, 2 or 3
         * returns null, so 7 gives null.
         */
        public static InitialView fromValue(int value) {
            InitialView[] views = InitialView.values();
            for (int i = 0; i < views.length; i++) {
                if (value == views[i].getValue())
                    return views[i];
            }
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the intent check so the field reads -1 even when no intent is available.
        userIdToUpgrade = -1;

        if(getIntent() != null) {

            authType = getIntent().getStringExtra("auth_type");

            userIdToUpgrade = getIntent().getLongExtra("user_id_to_upgrade", -1);

            if (authType == null) {
                authType = "anonymous";
            }

            // optional values, read but currently unused
            String defaultUserEmail = getIntent().getStringExtra("default_email");
            String defaultUserPassword = getIntent().getStringExtra("default_password");

            showReturnLink = getIntent().getBooleanExtra("show_return_link", false);

            initialView = InitialView.fromValue(getIntent().getIntExtra("initial_view", InitialView.WELCOME.getValue()));

            trademarkDisclaimer = getIntent().getStringExtra("trademark_disclaimer_blurb");

        }
        // Logged after the branch, so -1 appears when no user id was supplied.
        Log2.debug("userIdToUpgrade %d", userIdToUpgrade);
    }

    /**
     * get the trademark disclaimer blurb text, falling back to the default text.
     */
    public String getTrademarkDisclaimer() {
        if (!SpanFormatter.isNullOrEmpty(trademarkDisclaimer))
            return trademarkDisclaimer;
        return DefaultValues.TRADEMARK_DISCLAIMER;
    }

    public long getUserIdToUpgrade() {
        return userIdToUpgrade;
    }

    public boolean getShowReturnLink() {
        return showReturnLink;
    }
}
