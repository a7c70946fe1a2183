package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Log tag, a per-process session id, timestamps and durations as the log and the reports show them.
 */
public final class LogHelper {
    private static final String SESSION_ID = UUID.randomUUID().toString().substring(0, 8);

    private LogHelper() { }

    public static String getTag() { return "LearningTools"; }

    public static String sessionId() { return SESSION_ID; }

    public static String getTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
    }

    /**
     * Milliseconds as "h:mm:ss", or "m:ss" under an hour.
     */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }
}
