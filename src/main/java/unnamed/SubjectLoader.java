/*
 * Downloads the tutoring subjects from tutors/subjects, saves them in SubjectStore and posts on
 * the event bus either a SuccessEvent with the list or an ErrorEvent with the message. Each event
 * carries the object passed to load, so a subscriber calls isFor to skip results another screen
 * asked for.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import javax.inject.Inject;

/**
 * Fetches the tutoring subjects from the server into the SubjectStore at start-up, then posts a
 * SuccessEvent or an ErrorEvent for the screen that asked.
 */
public class SubjectLoader {
    public static class SuccessEvent {
        public final List<Subject> subjects;
        private final Object requester;

        SuccessEvent(Object requester, List<Subject> subjects) {
            this.requester = requester;
            this.subjects = subjects;
        }

        /**
         * Identity comparison: only the very object given to load matches, not an equal one.
         */
        public boolean isFor(Object screen) { return requester == screen; }
    }

    public static class ErrorEvent {
        public final String message;
        private final Object requester;

        ErrorEvent(Object requester, String message) {
            this.requester = requester;
            this.message = message;
        }

        public boolean isFor(Object screen) { return requester == screen; }
    }

    private final ApiClient apiClient;
    private final SubjectStore subjectStore;
    private final EventBusHelper eventBus;

    @Inject
    public SubjectLoader(ApiClient apiClient, SubjectStore subjectStore, EventBusHelper eventBus) {
        this.apiClient = apiClient;
        this.subjectStore = subjectStore;
        this.eventBus = eventBus;
    }

    public void load(final Object requester) {
        // The TypeToken keeps the List<Subject> element type, which erasure would otherwise lose,
        // for parsing the reply.
        apiClient.get("tutors/subjects", new TypeToken<List<Subject>>() { }.getType(),
                new ApiClient.SuccessCallback<List<Subject>>() {
                    @Override
                    public void onSuccess(List<Subject> subjects) {
                        // Saved before posting, so a subscriber handling the success finds the
                        // store already filled.
                        subjectStore.save(subjects);
                        eventBus.post(new SuccessEvent(requester, subjects));
                    }
                }, new ApiClient.MessageCallback() {
                    @Override
                    public void onError(String message) {
                        eventBus.post(new ErrorEvent(requester, message));
                    }
                });
    }
}
