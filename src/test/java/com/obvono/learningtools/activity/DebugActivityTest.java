/*
 * Drives DebugActivity, opened from the drawer's Debug row, against the stub server that
 * StubServerRule provides. One test flips the timeout and simulated-401 switches, then runs a user
 * sync and expects the repository listener's first event to be unauthorized. The other test runs
 * the screenshot sync and follows the three screenshot shortcuts, checking that each started
 * intent carries the ids the sync stored in userPreferences. DebugLogViewerActivityTest also uses
 * openDebug and click.
 */
package com.obvono.learningtools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.NetworkSettings;
import unnamed.Session;
import unnamed.SyncRepository;
import unnamed.SyncRequest;
import unnamed.User;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {
    @Rule public StubServerRule stub = new StubServerRule();

    /** The drawer's Debug row. */
    static DebugActivity openDebug() {
        DrawerActivity drawer = Robolectric.setupActivity(DrawerActivity.class);
        drawer.onDrawerItemClicked("Debug");
        // The drawer only records the intent it starts, so the debug screen is built from that
        // intent and fully set up here.
        return Robolectric.buildActivity(DebugActivity.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
    }

    static void click(DebugActivity debug, int id) {
        debug.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, so callers can assert on its
        // effects right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void timeoutAndSimulated401SwitchesReachTheNetworkLayer() throws Exception {
        StubServerRule.signIn("student@example.com", "learning123");
        DebugActivity debug = openDebug();
        click(debug, R.id.toggle_timeout);
        assertEquals(6000, NetworkSettings.getTimeout());
        click(debug, R.id.raise_unauth);
        // Once the switch is on, the 401 button's label ends with the debug_yes string.
        assertTrue(((Button) debug.findViewById(R.id.raise_unauth)).getText().toString().endsWith(debug.getString(R.string.debug_yes)));

        final List<String> heard = new ArrayList<>();
        SyncRepository<User> users = LearningToolsApplication.getInstance().getAppComponent().userSyncRepository();
        users.addListener(new SyncRepository.Listener<User>() {
            @Override
            public void onSyncProgress(int percent) { }

            @Override
            public void onSyncComplete(User user) { heard.add("complete"); }

            @Override
            public void onSyncError(User user, String message) { heard.add(message); }

            @Override
            public void onUnauthorized() { heard.add("unauthorized"); }
        });
        // Prepares a request for the current user before sync starts it; the listener records
        // events in arrival order.
        users.prepare(new SyncRequest(), Session.getCurrentUser());
        users.sync();
        // The sync completes off the test thread, so the test polls until any callback has run.
        // With the simulated 401 on, that first event must be onUnauthorized rather than complete
        // or an error message.
        StubServerRule.await(() -> !heard.isEmpty());
        assertEquals("unauthorized", heard.get(0));
        // Puts back the timeout value that the toggle above changed.
        NetworkSettings.setTimeout(20000);
    }

    @Test
    public void screenshotSyncFeedsTheThreeShortcuts() throws Exception {
        StubServerRule.signIn("student@example.com", "learning123");
        DebugActivity debug = openDebug();
        click(debug, R.id.screenshot_sync_data);
        // Waits first for the stored problem id and then for the dialog the sync shows, before
        // reading the ids the sync stored.
        StubServerRule.await(() -> debug.userPreferences.getScreenshotSyncId() != 0);
        StubServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        long subjectId = debug.userPreferences.getProblemSubjectId();
        long problemId = debug.userPreferences.getScreenshotSyncId();

        click(debug, R.id.screenshot_practice_test_list);
        assertEquals(subjectId, shadowOf(debug).getNextStartedActivity().getLongExtra("problemSubjectId", -1));
        click(debug, R.id.screenshot_practice_test);
        Intent test = shadowOf(debug).getNextStartedActivity();
        assertEquals(PracticeTestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(problemId, test.getLongExtra("problemId", 0));

        // Submitting results for the synced problem gives the results shortcut a respondent id to
        // pass. The shortcut is clicked only after getResultId returns non-zero.
        debug.practiceTestResultsProvider.submitResults(problemId, false, false, new ArrayList<>());
        StubServerRule.await(() -> debug.practiceTestResultsProvider.getResultId(Session.getCurrentUserId(), problemId) != 0);
        click(debug, R.id.screenshot_results);
        Intent results = shadowOf(debug).getNextStartedActivity();
        assertEquals(debug.practiceTestResultsProvider.getResultId(Session.getCurrentUserId(), problemId),
                results.getLongExtra("problemRespondentId", 0));
    }
}
