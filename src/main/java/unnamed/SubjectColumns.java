/*
 * Names the columns of the tutoring subject table as string constants; the private constructor
 * keeps the class from being instantiated.
 */
package unnamed;

/**
 * Column names of the tutoring subject table.
 */
public final class SubjectColumns {
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String PARENT_ID = "parent_id";
    public static final String IMAGE_URL = "image_url";
    public static final String ACTIVE = "active";
    public static final String ORDER = "sort_order";

    private SubjectColumns() { }
}
