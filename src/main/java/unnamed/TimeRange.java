package unnamed;

/**
 * A span of the day in seconds from midnight, both ends included (an end is usually the last
 * minute before the next slot, e.g. 9:00 to 9:59 is 32400..35940).
 */
public class TimeRange {
    private final int startSeconds;
    private final int endSeconds;

    public TimeRange(int startSeconds, int endSeconds) {
        this.startSeconds = startSeconds;
        this.endSeconds = endSeconds;
    }

    public boolean contains(int seconds) {
        return seconds >= startSeconds && seconds <= endSeconds;
    }
}
