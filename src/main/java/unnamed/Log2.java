package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The app's logger: printf-style messages go to logcat under LogHelper.getTag(), and the last
 * lines are kept in memory, in logcat's brief format ("D/tag: message"), for the log viewer.
 */
public final class Log2 {
    public static final int MAX_LINES = 2000;
    private static final List<String> lines = new ArrayList<>();

    private Log2() { }

    public static void debug(String format, Object... args) { write(Log.DEBUG, "D", format, args); }

    public static void info(String format, Object... args) { write(Log.INFO, "I", format, args); }

    public static void warn(String format, Object... args) { write(Log.WARN, "W", format, args); }

    public static void error(String format, Object... args) { write(Log.ERROR, "E", format, args); }

    /**
     * The kept lines, oldest first, one per line; null when nothing was logged.
     */
    public static String getLog() {
        synchronized (lines) {
            if (lines.isEmpty()) return null;
            return String.join("\n", lines);
        }
    }

    private static void write(int priority, String level, String format, Object... args) {
        String message = format == null ? "null" : format;
        if (args != null && args.length > 0) {
            try {
                message = String.format(Locale.US, format, args);
            } catch (RuntimeException e) {
                message = format + " " + Arrays.toString(args);
            }
        }
        Log.println(priority, LogHelper.getTag(), message);
        synchronized (lines) {
            if (lines.size() >= MAX_LINES) lines.remove(0);
            lines.add(level + "/" + LogHelper.getTag() + ": " + message);
        }
    }
}
