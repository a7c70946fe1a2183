/*
 * Syncs one subject's problem list. key names the sync of one subject, and sync fetches the
 * subject's problems as an array and replaces the stored list through
 * ProblemRepository.storeProblems. It then reports the subject done; failures go through
 * SyncRepository.errorCallback.
 */
package unnamed;

import java.util.Arrays;

import javax.inject.Inject;

/**
 * Downloads a subject's problem list into the local store, for SyncRepository<ProblemSubject>.
 */
public class ProblemSubjectSyncer implements SyncRepository.Syncer<ProblemSubject> {
    private final ApiClient apiClient;
    private final ProblemRepository problemRepository;

    @Inject
    public ProblemSubjectSyncer(ApiClient apiClient, ProblemRepository problemRepository) {
        this.apiClient = apiClient;
        this.problemRepository = problemRepository;
    }

    @Override
    public String key(ProblemSubject subject) {
        // Subject 12 gives "subject.12".
        return "subject." + subject.getId();
    }

    @Override
    public void sync(final ProblemSubject subject, final SyncRepository.Callback<ProblemSubject> callback) {
        apiClient.get("subjects/" + subject.getId() + "/problems", Flashcard[].class, new ApiClient.SuccessCallback<Flashcard[]>() {
            @Override
            public void onSuccess(Flashcard[] problems) {
                // Storing happens before the callback, so whoever gets onSuccess reads the new
                // list.
                problemRepository.storeProblems(subject.getId(), Arrays.asList(problems));
                callback.onSuccess(subject);
            }
        }, SyncRepository.errorCallback(callback));
    }
}
