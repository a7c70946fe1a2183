package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One category of the subject grid with its subjects.
 */
public class SubjectSection {
    private final String name;
    private final List<ProblemSubject> subjects = new ArrayList<>();

    public SubjectSection(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public List<ProblemSubject> getSubjects() { return subjects; }
}
