package unnamed;

/**
 * One question of a problem in the order a test asks it.
 */
public class ProblemStatus {
    private long problemId;
    private Long questionId;

    public long getProblemId() { return problemId; }

    public void setProblemId(long problemId) { this.problemId = problemId; }

    public Long getQuestionId() { return questionId; }

    public void setQuestionId(Long questionId) { this.questionId = questionId; }
}
