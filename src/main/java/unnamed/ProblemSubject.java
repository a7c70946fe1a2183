package unnamed;

/**
 * A subject of the problem catalogue (tests, concepts, flashcards, question of the day). Each
 * resource id is above 0 when the subject has that resource; the subject grid groups subjects by
 * category.
 */
public class ProblemSubject {
    private long id;
    private String name;
    private String category;
    private long diagnosticId;
    private long practiceId;
    private long qotdId;
    private long obcId;
    private long flashcardId;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getCategory() { return category; }

    public void setCategory(String category) { this.category = category; }

    public long getDiagnosticId() { return diagnosticId; }

    public void setDiagnosticId(long diagnosticId) { this.diagnosticId = diagnosticId; }

    public long getPracticeId() { return practiceId; }

    public void setPracticeId(long practiceId) { this.practiceId = practiceId; }

    public long getQotdId() { return qotdId; }

    public void setQotdId(long qotdId) { this.qotdId = qotdId; }

    public long getObcId() { return obcId; }

    public void setObcId(long obcId) { this.obcId = obcId; }

    public long getFlashcardId() { return flashcardId; }

    public void setFlashcardId(long flashcardId) { this.flashcardId = flashcardId; }

    /** The spinner shows the name. */
    @Override
    public String toString() { return name; }
}
