package unnamed;

/**
 * Finds the answers of a card.
 */
public final class CardPartHelper {
    private CardPartHelper() { }

    /** The first answer marked correct, or null. */
    public static CardPart findCorrectAnswer(Card card) {
        for (CardPart part : card.getAnswers()) {
            if (part.isCorrect()) return part;
        }
        return null;
    }

    /** The answer with the id, or null. */
    public static CardPart findAnswer(Card card, long answerId) {
        for (CardPart part : card.getAnswers()) {
            if (part.getId() == answerId) return part;
        }
        return null;
    }
}
