package unnamed;

/**
 * A row of an indented tree: concepts, or tests arranged by concept. A node that is not a leaf
 * heads the deeper rows below it.
 */
public class HierarchyNode {
    private long id;
    private String name;
    private int depth;
    private boolean leaf = true;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public int getDepth() { return depth; }

    public void setDepth(int depth) { this.depth = depth; }

    public boolean isLeaf() { return leaf; }

    public void setLeaf(boolean leaf) { this.leaf = leaf; }
}
