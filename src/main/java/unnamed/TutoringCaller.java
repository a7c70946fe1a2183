package unnamed;

/**
 * A screen that can phone the tutoring line for the user.
 */
public interface TutoringCaller {
    void callTutoring(AnalyticsEvent.EventCategory category);
}
