/*
 * Posts a tutor request under a path built from the tutor id; for example, tutor 7 goes to
 * tutors/7/requests. No response class is given, and the reply becomes exactly one of two event
 * types, neither of which carries the tutor id.
 */
package unnamed;

import javax.inject.Inject;

/**
 * Sends a tutor request to the server; the outcome comes on the event bus as a SuccessEvent or a
 * FailureEvent.
 */
public class TutorRequestManager {
    public static class SuccessEvent { }

    public static class FailureEvent {
        /**
         * The error text exactly as ApiClient reported it.
         */
        public final String message;

        /**
         * Package-private, so only code in this package creates failure events.
         */
        FailureEvent(String message) { this.message = message; }
    }

    private final ApiClient apiClient;
    private final EventBusHelper eventBus;

    @Inject
    public TutorRequestManager(ApiClient apiClient, EventBusHelper eventBus) {
        this.apiClient = apiClient;
        this.eventBus = eventBus;
    }

    public void requestTutor(long tutorId, TutorRequestBody body) {
        // Only onError is overridden on the MessageCallback, so whatever ApiClient routes there
        // becomes a FailureEvent.
        apiClient.post("tutors/" + tutorId + "/requests", body, null, new ApiClient.SuccessCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The event carries no data; subscribers learn only that the request succeeded.
                eventBus.post(new SuccessEvent());
            }
        }, new ApiClient.MessageCallback() {
            @Override
            public void onError(String message) {
                eventBus.post(new FailureEvent(message));
            }
        });
    }
}
