package unnamed;

/**
 * A tutoring subject: a top-level category (parentId 0) or a subject below another one.
 */
public class Subject {
    private long id;
    private String name;
    long parentId;
    String imageUrl;
    /** Stored in the subject table: only active subjects are offered, in this order. */
    boolean active = true;
    int order;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public long getParentId() { return parentId; }

    public String getImageUrl() { return imageUrl; }

    @Override
    public String toString() { return name; }
}
