package unnamed;

/**
 * A screen whose fragments hand it text for its header, each part under its own request id.
 */
public interface ResultListener {
    void onResult(int requestId, String text);
}
