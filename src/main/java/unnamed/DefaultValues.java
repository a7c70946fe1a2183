package unnamed;

/**
 * Texts the onboarding screen falls back on when its caller gives none.
 */
public final class DefaultValues {
    public static final String TRADEMARK_DISCLAIMER =
            "All trademarks are the property of their respective owners and are not affiliated with this app.";

    private DefaultValues() { }
}
