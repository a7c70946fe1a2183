package unnamed;

/**
 * A subject that a feedback message can be filed under.
 */
public class FeedbackSubject {
    private String name;

    public String getName() {
        return name;
    }
}
