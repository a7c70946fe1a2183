package unnamed;

/**
 * A row of a test list: the problem, where it stands in the concept tree, and the user's record
 * on it.
 */
public class ProblemItem extends HierarchyNode {
    private final Flashcard flashcard;
    private final Record record;

    public ProblemItem(Flashcard flashcard, boolean taken) {
        this.flashcard = flashcard;
        this.record = new Record(taken ? Record.Status.Taken : Record.Status.NotTaken);
        setId(flashcard.getId());
        setName(flashcard.getName());
        setDepth(flashcard.getDepth());
    }

    public Flashcard getFlashcard() { return flashcard; }

    public Record getRecord() { return record; }

    /** The user's record on the problem. */
    public static class Record {
        public enum Status { NotTaken, Taken }

        private final Status status;

        public Record(Status status) {
            this.status = status;
        }

        public Status getStatus() { return status; }
    }
}
