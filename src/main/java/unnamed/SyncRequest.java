package unnamed;

/**
 * Marks which screen asked for a sync.
 */
public class SyncRequest {
}
