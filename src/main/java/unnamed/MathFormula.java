package unnamed;

/**
 * The script that renders formulas in the app's HTML pages. No math renderer ships with the app,
 * so formulas show as their source text and the snippet is empty.
 */
public final class MathFormula {
    private MathFormula() { }

    public static String getScriptHtml() {
        return "";
    }
}
