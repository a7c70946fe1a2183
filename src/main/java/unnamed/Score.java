package unnamed;

/**
 * One of a tutor's test scores.
 */
public class Score {
    private String name;
    private double value;

    public String getName() { return name; }

    public double getValue() { return value; }
}
