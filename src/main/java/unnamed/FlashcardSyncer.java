/*
 * Connects ProblemRepository to SyncRepository: a problem with id 7 gets the key "problem.7", and
 * syncing passes the problem's id, the problem itself and the callback on to
 * ProblemRepository.syncProblem.
 */
package unnamed;

import javax.inject.Inject;

/**
 * Downloads a problem with its questions into the local store, for SyncRepository<Flashcard>.
 */
public class FlashcardSyncer implements SyncRepository.Syncer<Flashcard> {
    private final ProblemRepository problemRepository;

    @Inject
    public FlashcardSyncer(ProblemRepository problemRepository) {
        this.problemRepository = problemRepository;
    }

    @Override
    public String key(Flashcard problem) {
        return "problem." + problem.getId();
    }

    @Override
    public void sync(Flashcard problem, SyncRepository.Callback<Flashcard> callback) {
        problemRepository.syncProblem(problem.getId(), problem, callback);
    }
}
