package unnamed;

/**
 * Asks the start-up activity to open the drawer screen named by targetName.
 */
public class NavigationEvent {
    public final String targetName;

    public NavigationEvent(String targetName) {
        this.targetName = targetName;
    }
}
