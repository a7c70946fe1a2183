/*
 * Fetches the feedback subjects through ApiClient and posts the outcome on the event bus as a
 * LoadedEvent or a FailedEvent, each carrying the object that asked. Every subscriber to these
 * event types receives each one, so a subscriber calls isFor with itself to keep only its own
 * answers. An unauthorized reply and any other error both end as a FailedEvent, but only the other
 * error is logged.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import javax.inject.Inject;

/**
 * Loads the feedback subjects from the server. The answer goes out on the event bus, addressed to
 * the object that asked.
 */
public class FeedbackSubjectLoader {
    public static class LoadedEvent {
        public final List<FeedbackSubject> subjects;
        private final Object requester;

        public LoadedEvent(Object requester, List<FeedbackSubject> subjects) {
            this.requester = requester;
            this.subjects = subjects;
        }

        public boolean isFor(Object o) {
            // Compares by identity rather than equals, so two requesters that are equal still
            // never take each other's answer.
            return requester == o;
        }
    }

    public static class FailedEvent {
        private final Object requester;

        public FailedEvent(Object requester) {
            this.requester = requester;
        }

        public boolean isFor(Object o) {
            return requester == o;
        }
    }

    private final ApiClient apiClient;
    private final EventBusHelper eventBus;

    @Inject
    public FeedbackSubjectLoader(ApiClient apiClient, EventBusHelper eventBus) {
        this.apiClient = apiClient;
        this.eventBus = eventBus;
    }

    public void load(final Object requester) {
        // The anonymous TypeToken keeps the generic element type, so the reply is parsed as a List
        // of FeedbackSubject.
        apiClient.get("feedback/subjects", new TypeToken<List<FeedbackSubject>>() { }.getType(),
                new ApiClient.SuccessCallback<List<FeedbackSubject>>() {
                    @Override
                    public void onSuccess(List<FeedbackSubject> subjects) {
                        eventBus.post(new LoadedEvent(requester, subjects));
                    }
                }, new ApiClient.ErrorCallback() {
                    @Override
                    public void onUnauthorized() {
                        eventBus.post(new FailedEvent(requester));
                    }

                    @Override
                    public void onError(String message) {
                        Log2.warn("feedback subjects not loaded: %s", message);
                        eventBus.post(new FailedEvent(requester));
                    }
                });
    }
}
