package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One titled section of a SectionGridView and the items shown under its title.
 */
public class Section {
    private final String title;
    private final long id;
    private final List<SectionItem> items = new ArrayList<>();

    public Section(String title, long id) {
        this.title = title;
        this.id = id;
    }

    public String getTitle() { return title; }

    public long getId() { return id; }

    public List<SectionItem> getItems() { return items; }

    public void addItem(SectionItem item) {
        items.add(item);
    }
}
