package unnamed;

/**
 * One question of a problem in the order a test asks it.
 */
public class ProblemStatus {
    private long problemId;
    private Long questionId;
    private Card card;

    public long getProblemId() { return problemId; }

    public void setProblemId(long problemId) { this.problemId = problemId; }

    public Long getQuestionId() { return questionId; }

    public void setQuestionId(Long questionId) { this.questionId = questionId; }

    /** The question itself, once loaded. */
    public Card getCard() { return card; }

    public void setCard(Card card) { this.card = card; }
}
