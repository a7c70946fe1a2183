package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers over tutors.
 */
public final class TutorUtils {
    private TutorUtils() { }

    /** The subjects the tutor teaches; never null. */
    public static List<Subject> getSubjects(Tutor tutor) {
        return tutor.subjects == null ? new ArrayList<Subject>() : tutor.subjects;
    }
}
