package unnamed;

/**
 * The answer given to one question of a test: the chosen CardPart (0 for none), whether it is
 * right, and the time spent on the question in milliseconds.
 */
public class TestAnswer {
    private long questionId;
    private long answerId;
    private boolean correct;
    private long time;
    private transient Card card;

    public TestAnswer(long questionId) {
        this.questionId = questionId;
    }

    public long getQuestionId() { return questionId; }

    public long getAnswerId() { return answerId; }

    public void setAnswerId(long answerId) { this.answerId = answerId; }

    public boolean isCorrect() { return correct; }

    public void setCorrect(boolean correct) { this.correct = correct; }

    public long getTime() { return time; }

    public void setTime(long time) { this.time = time; }

    /** The question, where it is stored locally. */
    public Card getCard() { return card; }

    public void setCard(Card card) { this.card = card; }
}
