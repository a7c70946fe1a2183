package unnamed;

/**
 * A concept of a result's report: how many of its questions were answered right.
 */
public class ConceptEntry {
    private final String name;
    private final int depth;
    private long correct;
    private long total;

    public ConceptEntry(String name, int depth) {
        this.name = name;
        this.depth = depth;
    }

    public String getName() { return name; }

    public int getDepth() { return depth; }

    public long getCorrect() { return correct; }

    public long getTotal() { return total; }

    public void add(boolean isCorrect) {
        total++;
        if (isCorrect) correct++;
    }

    @Override
    public String toString() {
        return name + " " + correct + "/" + total;
    }
}
