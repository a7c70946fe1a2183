package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The concepts of learn by concept, read from the stored catalogue: a concept is a concept problem
 * and its worked examples are the problem's questions. As the Syncer of SyncRepository<SubjectNode>
 * it downloads a concept's examples. Results go to the listeners at once.
 */
public class SubjectNodeService implements SyncRepository.Syncer<SubjectNode> {
    public interface Listener {
        void onSubjectNodeLoaded(SubjectNode node);

        void onError(String message);

        void onCardLoaded(Card card);
    }

    private final ProblemRepository problemRepository;
    private final List<Listener> listeners = new ArrayList<>();

    @Inject
    public SubjectNodeService(ProblemRepository problemRepository) {
        this.problemRepository = problemRepository;
        problemRepository.addListener(new ProblemRepository.Listener() {
            @Override
            public void onCardLoaded(Card card) {
                for (Listener l : new ArrayList<>(listeners)) {
                    if (card != null) l.onCardLoaded(card);
                    else l.onError("The example could not be loaded");
                }
            }
        });
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** The stored concept with its stored examples, or null. */
    public SubjectNode getSubjectNode(long id) {
        Flashcard problem = problemRepository.getProblem(id);
        if (problem == null) return null;
        SubjectNode node = new SubjectNode();
        node.setId(id);
        node.setName(problem.getName());
        node.setDepth(problem.getDepth());
        for (long questionId : problemRepository.getQuestionIds(id)) {
            node.getItems().add(new SubjectNodeItem(questionId, problemRepository.getCard(questionId)));
        }
        return node;
    }

    public void loadSubjectNode(long id) {
        SubjectNode node = getSubjectNode(id);
        for (Listener l : new ArrayList<>(listeners)) {
            if (node != null) l.onSubjectNodeLoaded(node);
            else l.onError("Concept " + id + " not found");
        }
    }

    /** The card, to onCardLoaded; one not stored is fetched if fetchIfMissing. */
    public void loadCard(long cardId, boolean fetchIfMissing) {
        problemRepository.loadQuestion(cardId, fetchIfMissing);
    }

    @Override
    public String key(SubjectNode node) {
        return "problem." + node.getId();
    }

    /** Downloads the concept problem with its questions into the catalogue. */
    @Override
    public void sync(SubjectNode node, SyncRepository.Callback<SubjectNode> callback) {
        problemRepository.syncProblem(node.getId(), node, callback);
    }
}
