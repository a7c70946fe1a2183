/*
 * Plain data holder for one test, used both as the request body sent on submission and as the
 * scored result read back from the server or the local tables. It has no logic of its own, only
 * getters and setters over its seven fields.
 */
package unnamed;

import java.util.List;

/**
 * A submitted test: the answers the server scored, under its respondent id.
 */
public class TestResult {
    /**
     * Stays 0 on a new submission until the server returns one; the local result and answer rows
     * are keyed on it.
     */
    private long respondentId;
    private long userId;
    private long problemId;
    private boolean qotd;
    private long takenAt;
    /**
     * The problem itself, which storeResults writes locally only when it is not already stored.
     */
    private Flashcard problem;
    private List<TestAnswer> answers;

    public long getRespondentId() { return respondentId; }

    public void setRespondentId(long respondentId) { this.respondentId = respondentId; }

    public long getUserId() { return userId; }

    public void setUserId(long userId) { this.userId = userId; }

    public long getProblemId() { return problemId; }

    public void setProblemId(long problemId) { this.problemId = problemId; }

    public boolean isQotd() { return qotd; }

    public void setQotd(boolean qotd) { this.qotd = qotd; }

    /** When it was taken, in milliseconds since the epoch. */
    public long getTakenAt() { return takenAt; }

    public void setTakenAt(long takenAt) { this.takenAt = takenAt; }

    public Flashcard getProblem() { return problem; }

    public void setProblem(Flashcard problem) { this.problem = problem; }

    public List<TestAnswer> getAnswers() { return answers; }

    public void setAnswers(List<TestAnswer> answers) { this.answers = answers; }
}
