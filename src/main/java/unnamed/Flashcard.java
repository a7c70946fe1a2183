package unnamed;

import java.util.List;

/**
 * A problem of a subject: a test (diagnostic, by concept or quiz), the question-of-the-day set or
 * a flashcard set. Its questions are Cards.
 */
public class Flashcard {
    public static final int TYPE_CONCEPT = 1;
    public static final int TYPE_DIAGNOSTIC = 2;
    public static final int TYPE_QUIZ = 3;

    private long id;
    private long subjectId;
    private String name;
    private int type;
    private int level;
    private long estimatedMinutes;
    private int depth;
    private List<Card> questions;
    private transient ProblemSubject subject;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public long getSubjectId() { return subjectId; }

    public void setSubjectId(long subjectId) { this.subjectId = subjectId; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    /** The difficulty, 0 (unrated) to 5. */
    public int getLevel() { return level; }

    public void setLevel(int level) { this.level = level; }

    public long getEstimatedMinutes() { return estimatedMinutes; }

    public void setEstimatedMinutes(long estimatedMinutes) { this.estimatedMinutes = estimatedMinutes; }

    /** The depth of the problem in its subject's concept tree. */
    public int getDepth() { return depth; }

    public void setDepth(int depth) { this.depth = depth; }

    /** The questions as served; null when only the problem's row is known. */
    public List<Card> getQuestions() { return questions; }

    public ProblemSubject getSubject() { return subject; }

    public void setSubject(ProblemSubject subject) { this.subject = subject; }
}
