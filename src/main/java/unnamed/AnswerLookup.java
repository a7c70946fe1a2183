package unnamed;

import java.util.List;

/**
 * Picks an answer by position.
 */
public final class AnswerLookup {
    private AnswerLookup() { }

    /** The answer at index, or null when there is none there. */
    public static CardPart getOrNull(List<CardPart> answers, int index) {
        return answers != null && index >= 0 && index < answers.size() ? answers.get(index) : null;
    }
}
