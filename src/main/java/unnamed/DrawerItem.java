package unnamed;

/**
 * A row of the navigation drawer: a titled item that opens a screen, or a separator.
 */
public class DrawerItem {
    private final String title;
    private final String targetName;
    private final Integer textColor;
    private final boolean separator;

    public DrawerItem(String title, String targetName, Integer textColor) {
        this.title = title;
        this.targetName = targetName;
        this.textColor = textColor;
        this.separator = false;
    }

    private DrawerItem() {
        this.title = null;
        this.targetName = null;
        this.textColor = null;
        this.separator = true;
    }

    public static DrawerItem separator() {
        return new DrawerItem();
    }

    public String getTitle() { return title; }

    /** The NavigationEvent target name this row opens. */
    public String getTargetName() { return targetName; }

    /** Null keeps the row's own colour. */
    public Integer getTextColor() { return textColor; }

    public boolean isSeparator() { return separator; }
}
