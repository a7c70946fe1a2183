package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Display helpers for problems.
 */
public final class FlashcardUtils {
    private FlashcardUtils() { }

    /** The problem's title, or null without a problem. */
    public static String getTitle(Flashcard flashcard) {
        return flashcard == null ? null : flashcard.getName();
    }

    /** The problem's cards; an empty list when none are known. */
    public static List<Card> getCards(Flashcard flashcard) {
        return flashcard.getQuestions() != null ? flashcard.getQuestions() : new ArrayList<Card>();
    }
}
