package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.activity.QuestionDayActivity;

/**
 * The question-of-the-day reminder: the notification that opens the question, with one of a few
 * messages in turn, and the alarm that brings it.
 */
public class QuestionOfTheDayManager {
    private static final String CHANNEL = "qotd";
    private static final int NOTIFICATION_ID = 5;

    private final Context context;

    public QuestionOfTheDayManager(Context context) {
        this.context = context;
    }

    /** Posts the reminder; tapping it opens the question of the day. */
    public void showNotification() {
        String[] messages = context.getResources().getStringArray(R.array.qotd_notification_messages);
        int index = (int) (System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS % messages.length);
        Intent intent = new Intent(context, QuestionDayActivity.class)
                .putExtra("fromQotdNotification", true)
                .putExtra("fromQotdNotificationMessageIndex", index)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent open = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.title_qotd)).build());
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.title_qotd))
                .setContentText(messages[index])
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }

    /**
     * Sets the reminder's alarm: every minute when everyMinute (a debug switch), else daily at the
     * settings' hour while the settings enable it, else none. With no hour chosen yet, the hour is
     * the first of the settings screen's list, which that screen shows and stores.
     */
    public void schedule(boolean everyMinute) {
        QotDNotificationScheduler scheduler = LearningToolsApplication.getInstance().getQotdScheduler();
        SharedPreferences settings = LearningToolsApplication.getInstance().getPreferences();
        if (everyMinute) {
            scheduler.scheduleEveryMinute();
        } else if (settings.getBoolean("qotdEnableNotifications", false)) {
            String firstHour = context.getResources().getStringArray(R.array.qotd_notification_time_values)[0];
            scheduler.schedule(Integer.parseInt(settings.getString("qotdNotificationTime", firstHour)),
                    settings.getInt("qotdNotificationDefaultMinuteSmearOffset", 0));
        } else {
            scheduler.cancel();
        }
    }
}
