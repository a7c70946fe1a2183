/*
 * Holds one answer option of a card: its id, the text shown, and whether it is the correct one.
 */
package unnamed;

/**
 * One possible answer of a Card.
 */
public class CardPart {
    private long id;
    private String text;
    /**
     * More than one part may be marked correct; CardPartHelper.findCorrectAnswer takes the first
     * one.
     */
    private boolean correct;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }

    public boolean isCorrect() { return correct; }

    public void setCorrect(boolean correct) { this.correct = correct; }
}
