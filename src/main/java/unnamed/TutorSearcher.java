package unnamed;

import android.net.Uri;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import javax.inject.Inject;

/**
 * Asks the server for the tutors of a subject near a zip code; the answer comes on the event bus
 * as a ResultEvent or an ErrorEvent.
 */
public class TutorSearcher {
    public static class ResultEvent {
        public final List<Tutor> tutors;

        ResultEvent(List<Tutor> tutors) { this.tutors = tutors; }
    }

    public static class ErrorEvent {
        public final String message;

        ErrorEvent(String message) { this.message = message; }
    }

    private final ApiClient apiClient;
    private final EventBusHelper eventBus;

    @Inject
    public TutorSearcher(ApiClient apiClient, EventBusHelper eventBus) {
        this.apiClient = apiClient;
        this.eventBus = eventBus;
    }

    /** A null subject or zip code searches all subjects or all zip codes. */
    public void search(Long subjectId, String zipCode) {
        Uri.Builder path = Uri.parse("tutors").buildUpon();
        if (subjectId != null) path.appendQueryParameter("subjectId", String.valueOf(subjectId));
        if (zipCode != null) path.appendQueryParameter("zipCode", zipCode);
        apiClient.get(path.build().toString(), new TypeToken<List<Tutor>>() { }.getType(),
                new ApiClient.SuccessCallback<List<Tutor>>() {
                    @Override
                    public void onSuccess(List<Tutor> tutors) {
                        eventBus.post(new ResultEvent(tutors));
                    }
                }, new ApiClient.MessageCallback() {
                    @Override
                    public void onError(String message) {
                        eventBus.post(new ErrorEvent(message));
                    }
                });
    }
}
