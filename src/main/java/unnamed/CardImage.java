package unnamed;

/**
 * A picture on one side of a card: side 1 the front (question), side 2 the back (answer).
 */
public class CardImage {
    private long side;
    private String url;

    public long getSide() { return side; }

    public String getUrl() { return url; }
}
