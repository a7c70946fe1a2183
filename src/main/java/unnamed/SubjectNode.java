package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A concept of a subject's concept tree (a concept problem of the catalogue) with its worked
 * examples, one item per card.
 */
public class SubjectNode extends HierarchyNode {
    private final List<SubjectNodeItem> items = new ArrayList<>();

    /** The examples; empty until the node is loaded with them. */
    public List<SubjectNodeItem> getItems() { return items; }
}
