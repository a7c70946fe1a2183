package unnamed;

/**
 * A screen that can ask a guest to sign in before an action that needs an account.
 */
public interface LoginPrompter {
    void showLoginPrompt(AnalyticsEvent.EventCategory category);
}
