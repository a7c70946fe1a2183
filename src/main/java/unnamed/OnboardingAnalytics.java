package unnamed;

import android.content.Intent;

/**
 * What the onboarding fragments report to their screen: the account they signed in or registered,
 * the choice to go on as a guest, and analytics events.
 */
public interface OnboardingAnalytics {
    enum Page {
        Welcome, SignIn, Register;

        public String getValue() { return name(); }
    }

    enum Action {
        View, Selected, Submit, Failed;

        public String getValue() { return name(); }
    }

    enum Choice {
        ContinueAsGuest, SignIn, Register;

        public String getValue() { return name(); }
    }

    enum Reason {
        InvalidInput, ServerError;

        public String getValue() { return name(); }
    }

    /** The intent carries the account: name, type, token, "user_id" and "authtoken_is_jwt". */
    void onAccountAdded(Intent intent);

    void onAccountAddedFromBackground(Intent intent);

    void logEvent(Page page, Action action);

    void logEventWithChoice(Page page, Action action, Choice choice);

    void logEventWithReason(Page page, Action action, Reason reason, String reasonDetails);

    void continueAsGuest(Page page);
}
