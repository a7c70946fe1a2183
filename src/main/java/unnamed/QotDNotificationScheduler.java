/*
 * Sets, repeats and cancels the alarm that sends the broadcast handled by
 * QotDNotificationReceiver. Every method goes through the same alarmIntent, so a new schedule
 * replaces the current alarm and cancel removes whichever one is set.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import java.util.Calendar;

/**
 * The alarm that shows the question-of-the-day reminder through QotDNotificationReceiver.
 */
public class QotDNotificationScheduler {
    private final Context context;

    public QotDNotificationScheduler(Context context) {
        this.context = context;
    }

    private PendingIntent alarmIntent() {
        // Request code 0 and the same target make every call produce an equal PendingIntent, which
        // is what lets AlarmManager match it on replace and cancel.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, QotDNotificationReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private AlarmManager alarms() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /** Every day at hourOfDay:minuteOffset, from the next such time on. */
    public void schedule(int hourOfDay, int minuteOffset) {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, hourOfDay);
        next.set(Calendar.MINUTE, minuteOffset);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Example: called at 20:30 with hour 20 and minute 0, today's 20:00 has passed, so the
        // first alarm is tomorrow at 20:00. A time equal to now also moves to the next day.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) next.add(Calendar.DAY_OF_MONTH, 1);
        alarms().setInexactRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent());
    }

    public void scheduleEveryMinute() {
        alarms().setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS,
                DateUtils.MINUTE_IN_MILLIS, alarmIntent());
    }

    public void cancel() {
        alarms().cancel(alarmIntent());
    }
}
