package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a subject's concepts, in tree order with their depths, into the rows of an indented list:
 * a concept heads the deeper concepts that follow it.
 */
public final class SubjectNodeMapper {
    private SubjectNodeMapper() { }

    public static List<SubjectNode> toSubjectNodes(List<SubjectNode> nodes) {
        List<SubjectNode> rows = new ArrayList<>(nodes);
        markLeaves(rows);
        return rows;
    }

    /** Marks each row of a tree-ordered list a leaf unless deeper rows follow it. */
    public static void markLeaves(List<? extends HierarchyNode> rows) {
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).setLeaf(i == rows.size() - 1 || rows.get(i + 1).getDepth() <= rows.get(i).getDepth());
        }
    }
}
