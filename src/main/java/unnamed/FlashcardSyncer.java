package unnamed;

import javax.inject.Inject;

/**
 * Downloads a problem with its questions into the local store, for SyncRepository<Flashcard>.
 */
public class FlashcardSyncer implements SyncRepository.Syncer<Flashcard> {
    private final ApiClient apiClient;
    private final ProblemRepository problemRepository;

    @Inject
    public FlashcardSyncer(ApiClient apiClient, ProblemRepository problemRepository) {
        this.apiClient = apiClient;
        this.problemRepository = problemRepository;
    }

    @Override
    public String key(Flashcard problem) {
        return "problem." + problem.getId();
    }

    @Override
    public void sync(final Flashcard problem, final SyncRepository.Callback<Flashcard> callback) {
        apiClient.get("problems/" + problem.getId(), Flashcard.class, new ApiClient.SuccessCallback<Flashcard>() {
            @Override
            public void onSuccess(Flashcard synced) {
                problemRepository.storeProblem(synced);
                callback.onSuccess(problem);
            }
        }, SyncRepository.errorCallback(callback));
    }
}
