/*
 * Wraps content in an opening and closing tag, so ("b", "x") gives <b>x</b>; the content goes in
 * unescaped.
 */
package unnamed;

/**
 * Builds HTML elements from strings.
 */
public final class HtmlHelper {
    private HtmlHelper() { }

    /** &lt;tag&gt;content&lt;/tag&gt; */
    public static String wrapTag(String tag, String content) {
        return "<" + tag + ">" + content + "</" + tag + ">";
    }

    public static void appendTag(StringBuilder builder, String tag, String content) {
        builder.append(wrapTag(tag, content));
    }
}
