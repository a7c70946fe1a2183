package unnamed;

/**
 * Posted when the subject screen closes: the chosen subject, or null when none was chosen.
 */
public class SubjectSelectedEvent {
    public final ProblemSubject subject;

    public SubjectSelectedEvent(ProblemSubject subject) {
        this.subject = subject;
    }
}
