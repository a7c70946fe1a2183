/*
 * Lets a subscriber override only the SubjectRepository callbacks it uses. All seven callbacks
 * here have empty bodies, onError included, so errors are ignored unless a subclass overrides it.
 */
package unnamed;

import java.util.List;

/**
 * A SubjectRepository.Listener whose callbacks do nothing until overridden.
 */
public abstract class ProblemSubjectListener implements SubjectRepository.Listener {
    @Override
    public void onSubjectLoaded(ProblemSubject subject) { }

    @Override
    public void onSubjectsLoaded(List<SubjectSection> sections) { }

    @Override
    public void onLoaded(long subjectId, Problem problem) { }

    @Override
    public void onError(String message) { }

    @Override
    public void onProblemSubjectSynced(ProblemSubject subject) { }

    @Override
    public void onScreenshotSynced(Flashcard problem) { }

    @Override
    public void onConceptsLoaded(List<SubjectNode> nodes) { }
}
