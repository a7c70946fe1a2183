package com.obvono.learningtools.activity;

import static com.obvono.learningtools.activity.TestListTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import unnamed.QotDNotificationReceiver;

/** The question of the day, its reminder and the settings that schedule it. */
@RunWith(RobolectricTestRunner.class)
public class QuestionOfTheDayTest {
    @Rule public StubServerRule stub = new StubServerRule();

    private final LearningToolsApplication app = LearningToolsApplication.getInstance();

    @Test
    public void theDaysQuestionIsAnsweredAndItsResultShown() throws Exception {
        TestListTest.signInGuest();
        TestListTest.chooseSubject(1);
        QuestionDayActivity activity = Robolectric.setupActivity(QuestionDayActivity.class);
        await(() -> activity.practiceTestFragment != null && activity.practiceTestFragment.progress != null
                && activity.practiceTestFragment.progress.getCurrentQuestion().getCard() != null);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        activity.practiceTestFragment.jsBridge.answerSelected(1);
        await(() -> activity.isFinishing());
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals("qotd.svg", results.getStringExtra("titleSvgName"));
        ResultsViewActivity report = Robolectric.buildActivity(ResultsViewActivity.class, results).setup().get();
        WebView view = report.findViewById(R.id.webview_results);
        await(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("<h1>Math Algebra - Question of the Day</h1>"));
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("Answered: 1 of 1"));
        assertEquals(20, app.getPreferences().getInt("points", 0));
    }

    @Test
    public void theAlarmsReminderOpensTheQuestion() {
        new QotDNotificationReceiver().onReceive(app, new Intent());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(QuestionDayActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromQotdNotification", false));
    }

    @Test
    public void settingsScheduleTheReminderAtTheChosenHourAndCancelIt() {
        LearningPreferencesActivity activity = Robolectric.setupActivity(LearningPreferencesActivity.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        app.getPreferences().edit().putBoolean("qotdEnableNotifications", true).commit();
        app.getPreferences().edit().putString("qotdNotificationTime", "9").commit();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().interval);

        app.getPreferences().edit().putBoolean("qotdEnableNotifications", false).commit();
        assertNull(alarms.peekNextScheduledAlarm());
        assertTrue(!activity.isFinishing());
    }
}
