package unnamed;

/**
 * A school a tutor attended: the degree and the year it was earned.
 */
public class Education {
    private String school;
    private String degree;
    private int year;

    public String getSchool() { return school; }

    public String getDegree() { return degree; }

    public int getYear() { return year; }
}
