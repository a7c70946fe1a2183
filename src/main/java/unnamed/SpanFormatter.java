package unnamed;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.List;

/**
 * Replaces literal tokens in a template (for example "%s") with text that carries spans, and a
 * few string checks.
 */
public final class SpanFormatter {
    private SpanFormatter() { }

    /**
     * One token of the template and what replaces it; each span covers the replacement.
     */
    public static class Arg {
        public final String token;
        public final CharSequence replacement;
        public final Object[] spans;

        public Arg(String token, CharSequence replacement, Object... spans) {
            this.token = token;
            this.replacement = replacement;
            this.spans = spans;
        }
    }

    /**
     * Each argument replaces the first occurrence of its token; a missing token is skipped.
     */
    public static SpannableString format(String template, Arg... args) {
        SpannableStringBuilder builder = new SpannableStringBuilder(template == null ? "" : template);
        for (Arg arg : args) {
            int start = builder.toString().indexOf(arg.token);
            if (start < 0) continue;
            CharSequence replacement = arg.replacement == null ? "" : arg.replacement;
            builder.replace(start, start + arg.token.length(), replacement);
            if (arg.spans != null) {
                for (Object span : arg.spans) {
                    builder.setSpan(span, start, start + replacement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return new SpannableString(builder);
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static String join(List<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) sb.append(separator);
            sb.append(items.get(i));
        }
        return sb.toString();
    }

    /**
     * "First Last", leaving out a missing part.
     */
    public static String fullName(String firstName, String lastName) {
        StringBuilder sb = new StringBuilder();
        if (!isBlank(firstName)) sb.append(firstName.trim());
        if (!isBlank(lastName)) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(lastName.trim());
        }
        return sb.toString();
    }
}
