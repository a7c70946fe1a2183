package unnamed;

/**
 * The question of the day of a subject: its problem and the question.
 */
public class Problem {
    private long problemId;
    private long questionId;

    public long getId() { return problemId; }

    public long getQuestionIdQotd() { return questionId; }
}
