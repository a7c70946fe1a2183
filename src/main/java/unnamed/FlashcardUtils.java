package unnamed;

/**
 * Display helpers for problems.
 */
public final class FlashcardUtils {
    private FlashcardUtils() { }

    /** The problem's title, or null without a problem. */
    public static String getTitle(Flashcard flashcard) {
        return flashcard == null ? null : flashcard.getName();
    }
}
