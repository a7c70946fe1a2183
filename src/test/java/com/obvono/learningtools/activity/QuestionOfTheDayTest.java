/*
 * Tests the question of the day along three paths: answering it in QuestionDayActivity and reading
 * the results page, the reminder notification raised by the alarm receiver, and the preference
 * screen that moves or cancels the daily alarm. Setup comes from TestListTest's guest sign-in and
 * subject choice, or from AppHost's launch and settle. Waits use TestListTest.await, so the main
 * looper clock moves on while polling.
 */
package com.obvono.learningtools.activity;

import static com.obvono.learningtools.activity.TestListTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.webkit.WebView;
import android.widget.ListView;

import com.obvono.learningtools.AppHost;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import unnamed.DrawerItem;
import unnamed.Navigator;
import unnamed.QotDNotificationReceiver;

/** The question of the day, its reminder and the settings that schedule it. */
@RunWith(RobolectricTestRunner.class)
public class QuestionOfTheDayTest {
    @Rule public StubServerRule stub = new StubServerRule();
    /**
     * host.launch and host.settle drive the app's start-up and return the activity that the
     * preferences test then inspects.
     */
    @Rule public AppHost host = new AppHost();

    private final LearningToolsApplication app = LearningToolsApplication.getInstance();

    @Test
    public void theDaysQuestionIsAnsweredAndItsResultShown() throws Exception {
        TestListTest.signInGuest();
        TestListTest.chooseSubject(1);
        QuestionDayActivity activity = Robolectric.setupActivity(QuestionDayActivity.class);
        // Waits until the fragment has its progress and the current question's card, so the
        // question is loaded before sharing and answering.
        await(() -> activity.practiceTestFragment != null && activity.practiceTestFragment.progress != null
                && activity.practiceTestFragment.progress.getCurrentQuestion().getCard() != null);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Sharing goes through the system chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // Back opens the quit dialog; dismissed with Back, the test's clock runs on
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().cancel();
        // Reads the timer before moving the clock, so the comparison below shows it kept counting
        // after the dialog closed.
        long time = activity.practiceTestFragment.getTotalTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.practiceTestFragment.getTotalTime() > time);

        // Answers choice 1 through the page's JavaScript bridge; with a single question, the
        // activity then finishes and starts the results screen.
        activity.practiceTestFragment.jsBridge.answerSelected(1);
        await(() -> activity.isFinishing());
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals("qotd.svg", results.getStringExtra("titleSvgName"));
        ResultsViewActivity report = Robolectric.buildActivity(ResultsViewActivity.class, results).setup().get();
        WebView view = report.findViewById(R.id.webview_results);
        // The results WebView receives its HTML through loadDataWithBaseURL, so the test waits for
        // that call before reading the markup.
        await(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("<h1>Math Algebra - Question of the Day</h1>"));
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("Answered: 1 of 1"));
        // Answering earned 20 points, stored in preferences.
        assertEquals(20, app.getPreferences().getInt("points", 0));
        // a resource list asked for without extras goes back through MainActivity
        report.navigateTo(Navigator.Destination.PracticeTestList, null);
        // The intent names the drawer target PracticeTest, a key of MainActivity.targetActivities.
        assertEquals("PracticeTest", shadowOf(report).getNextStartedActivity().getStringExtra("targetName"));
    }

    @Test
    public void theAlarmsReminderOpensTheQuestion() {
        // An empty intent is enough for the receiver to post exactly one notification.
        new QotDNotificationReceiver().onReceive(app, new Intent());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // Unwraps the notification's PendingIntent to check that it opens QuestionDayActivity,
        // flagged as coming from the notification.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(QuestionDayActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromQotdNotification", false));
    }

    /**
     * Hour of day, in the default time zone, of the next scheduled alarm; an alarm must be
     * scheduled. An alarm set for 09:00 local time gives 9.
     */
    private static int alarmHour(ShadowAlarmManager alarms) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
        return at.get(Calendar.HOUR_OF_DAY);
    }

    @Test
    public void preferencesOpenedFromTheDrawerShowTheReminderAllowedAtStartUpAndMoveOrCancelIt() throws Exception {
        // Leaves onboarding through link_return, then allows the prompt in the dialog, which
        // schedules the reminder at allowedHour.
        host.launch().findViewById(R.id.link_return).performClick();
        host.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView drawer = ((DrawerActivity) host.settle()).drawerList;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        int allowedHour = alarmHour(alarms);

        // Finds the preferences entry by its title rather than its position, and clicks each entry
        // that matches.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (app.getString(R.string.drawer_preferences).equals(((DrawerItem) drawer.getItemAtPosition(i)).getTitle())) {
                drawer.performItemClick(null, i, 0);
            }
        }
        LearningPreferencesActivity.LearningPreferencesFragment settings = (LearningPreferencesActivity.LearningPreferencesFragment)
                host.settle().getFragmentManager().findFragmentById(android.R.id.content);
        ListPreference time = settings.qotdTimePreference;
        // The time list's summary must show the entry for the alarm's current hour.
        assertEquals(time.getEntries()[time.findIndexOfValue(Integer.toString(allowedHour))], time.getSummary());
        assertEquals(allowedHour, alarmHour(alarms));

        // the user picks 9 AM from the list
        if (time.getOnPreferenceChangeListener().onPreferenceChange(time, "9")) time.setValue("9");
        assertEquals("9 AM", time.getSummary());
        assertEquals(9, alarmHour(alarms));
        // The moved alarm repeats daily.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().interval);

        ((CheckBoxPreference) settings.findPreference("qotdEnableNotifications")).setChecked(false);
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
