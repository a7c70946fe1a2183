package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A tutor as the tutor search returns it: profile text, photo, test scores, education and the
 * subjects taught.
 */
public class Tutor {
    private long id;
    private String name;
    private String about;
    private String hobbies;
    private String imageUrl;
    private List<Score> scores = new ArrayList<>();
    private List<Education> education = new ArrayList<>();
    List<Subject> subjects = new ArrayList<>();

    public long getId() { return id; }

    public String getName() { return name; }

    public String getAbout() { return about; }

    public String getHobbies() { return hobbies; }

    public String getImageUrl() { return imageUrl; }

    public List<Score> getScores() { return scores; }

    public List<Education> getEducation() { return education; }
}
