package unnamed;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Records the app's analytics events. No analytics service is reachable from here, so each event
 * is written to the log.
 */
@Singleton
public class AnalyticsTracker {
    @Inject
    public AnalyticsTracker() { }

    public void track(AnalyticsEvent event) {
        Log2.info("analytics: %s", event);
    }

}
