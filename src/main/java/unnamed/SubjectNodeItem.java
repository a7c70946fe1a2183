package unnamed;

/**
 * One worked example of a concept: its card, known here once it is stored.
 */
public class SubjectNodeItem {
    private final long cardId;
    private final Card card;

    public SubjectNodeItem(long cardId, Card card) {
        this.cardId = cardId;
        this.card = card;
    }

    public long getCardId() { return cardId; }

    /** The stored card, or null until it is fetched. */
    public Card getCard() { return card; }
}
