// Stand-in for the deep-link SDK's error (see DeepLinkClient).
package unnamed;

public class DeepLinkError {
    private final String message;

    public DeepLinkError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
