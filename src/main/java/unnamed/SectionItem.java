package unnamed;

import android.graphics.RectF;

/**
 * One cell of a SectionGridView: the text drawn in the cell, the full name that filters and
 * accessibility use, an id, and the cell's frame from the last draw.
 */
public class SectionItem {
    private final String text;
    private final String name;
    private final long id;
    private final RectF frame = new RectF();

    public SectionItem(String text, String name, long id) {
        this.text = text;
        this.name = name;
        this.id = id;
    }

    public SectionItem(String name, long id) {
        this(name, name, id);
    }

    public String getText() { return text; }

    public String getName() { return name; }

    public long getId() { return id; }

    /**
     * Copies the frame, since the grid reuses one rect for every cell.
     */
    public void setFrame(RectF frame) {
        this.frame.set(frame);
    }

    public RectF getFrame() { return frame; }
}
