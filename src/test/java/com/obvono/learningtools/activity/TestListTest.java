/*
 * Tests the diagnostic and practice test lists and the subject grid, and holds helpers that other
 * test classes reuse. await polls a condition while moving the main looper clock. signInGuest and
 * chooseSubject set the session's user and the starting subject. withoutView detaches and
 * reattaches a fragment around a step, and list finds a fragment's practice_list. The catalogue
 * used here gives subject 1 one diagnostic test (id 101), two concept tests and one quiz, while
 * subject 3 has no practice tests.
 */
package com.obvono.learningtools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.obvono.common.control.SectionGridView;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.StubServerRule;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import unnamed.ApiClient;
import unnamed.AuthSession;
import unnamed.ProblemSubject;
import unnamed.Session;
import unnamed.SubjectSelectedEvent;
import unnamed.User;

/** The diagnostic and practice test lists and the subject grid, with the stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class TestListTest {
    @Rule public StubServerRule stub = new StubServerRule();

    /** Like StubServerRule.await, but the main looper's clock also moves on, so delayed steps run. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Gives up after ten seconds of wall-clock time. Each round moves the looper clock 100 ms
        // and sleeps 5 ms so other threads can deliver replies; a step posted with a 300 ms delay
        // runs by the third round.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /** Signs in a new guest and makes it the session's user. */
    static User signInGuest() throws Exception {
        final AuthSession[] reply = new AuthSession[1];
        // Posts to auth/guest with no body; the one-element array lets the callback lambda hand
        // back the reply.
        new ApiClient().post("auth/guest", null, AuthSession.class, r -> reply[0] = (AuthSession) r, null);
        await(() -> reply[0] != null);
        // Keeps the guest's token in AuthSession and makes a bare user carrying only its id the
        // current user.
        AuthSession.setToken(reply[0].token);
        User user = new User();
        user.setId(reply[0].userId);
        Session.setCurrentUser(user);
        return user;
    }

    /** Downloads the subjects and makes subjectId the one the lists start with. */
    static void chooseSubject(long subjectId) throws Exception {
        // Loading finishes later, so the next line waits until at least one subject is known.
        LearningToolsApplication.getInstance().getAppComponent().subjectRepository().loadSubjects(0, "");
        await(() -> LearningToolsApplication.getSubjectCount() > 0);
        LearningToolsApplication.setCurrentProblemSubject(null);
        LearningToolsApplication.setLastProblemSubject(
                LearningToolsApplication.getInstance().getAppComponent().subjectRepository().getSubject(subjectId));
    }

    /** Runs step while the fragment's view is gone (detached, as on the back stack), then lets it make its view again. */
    static void withoutView(Fragment fragment, Runnable step) {
        FragmentManager manager = fragment.getParentFragmentManager();
        // commitNow applies each change at once, so step runs after the view is destroyed, and the
        // view exists again when this method returns.
        manager.beginTransaction().detach(fragment).commitNow();
        step.run();
        manager.beginTransaction().attach(fragment).commitNow();
    }

    static ListView list(VTActivity activity, int index) {
        // index picks among the activity's fragments in the manager's order; that fragment must
        // already have a view.
        return (ListView) activity.getSupportFragmentManager().getFragments().get(index).getView().findViewById(R.id.practice_list);
    }

    @Before
    public void signIn() throws Exception {
        signInGuest();
    }

    @Test
    public void diagnosticListSyncsTheSubjectAndOpensATest() throws Exception {
        chooseSubject(1);
        DiagnosticTestListDrawerActivity activity = Robolectric.setupActivity(DiagnosticTestListDrawerActivity.class);
        // Waits for the adapter, which is set once the subject's tests arrive.
        await(() -> list(activity, 0).getAdapter() != null);
        assertEquals(1, list(activity, 0).getAdapter().getCount());

        // Clicking row 0 opens test 101 as a diagnostic test with its title image.
        list(activity, 0).performItemClick(null, 0, 0);
        Intent test = shadowOf(activity).getNextStartedActivity();
        assertEquals(PracticeTestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(101, test.getLongExtra("problemId", 0));
        assertTrue(test.getBooleanExtra("fromDiagnostic", false));
        assertEquals("diagnostic_tests.svg", test.getStringExtra("titleSvgName"));
    }

    @Test
    public void practiceListShowsConceptAndQuizTabsWithCounts() throws Exception {
        chooseSubject(1);
        PracticeTestListDrawerActivity activity = Robolectric.setupActivity(PracticeTestListDrawerActivity.class);
        await(() -> activity.tabLayout.getVisibility() == View.VISIBLE);
        // Subject 1 has two concept tests and one other; the first concept entry has children, and
        // the second is a leaf.
        assertEquals("2 tests by concept", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("1 other test", activity.tabLayout.getTabAt(1).getText().toString());
        assertFalse(activity.conceptProblems.get(0).isLeaf());
        assertTrue(activity.conceptProblems.get(1).isLeaf());
    }

    @Test
    public void practiceListWithoutConceptsShowsOneListOrTheEmptyMessage() throws Exception {
        // Subject 3 has no practice tests: the tabs are hidden and the single frame shows the
        // empty message.
        chooseSubject(3);
        PracticeTestListDrawerActivity activity = Robolectric.setupActivity(PracticeTestListDrawerActivity.class);
        await(() -> activity.emptyFragment.items != null);
        assertEquals(View.GONE, activity.tabLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.frameLayout.getVisibility());
        assertEquals(activity.getString(R.string.message_no_practice_test),
                ((TextView) activity.emptyFragment.getView().findViewById(android.R.id.empty)).getText().toString());
    }

    @Test
    public void aFreshSubjectLoadsFromTheDeviceWithoutTheServer() throws Exception {
        chooseSubject(1);
        DiagnosticTestListDrawerActivity first = Robolectric.setupActivity(DiagnosticTestListDrawerActivity.class);
        await(() -> list(first, 0).getAdapter() != null);
        // Stopping the server after the first load shows that the second activity reads the copy
        // kept on the device.
        stub.server.stop();
        DiagnosticTestListDrawerActivity again = Robolectric.setupActivity(DiagnosticTestListDrawerActivity.class);
        await(() -> list(again, 0).getAdapter() != null);
        assertEquals(1, list(again, 0).getAdapter().getCount());
    }

    @Test
    public void subjectGridFiltersAndReturnsTheTappedSubject() throws Exception {
        LearningToolsApplication.setCurrentProblemSubject(null);
        Subscriber subscriber = new Subscriber();
        // The subscriber on the app's event bus catches the SubjectSelectedEvent that the grid
        // posts.
        LearningToolsApplication.getInstance().getAppComponent().eventBus().register(subscriber);
        ActivityController<SelectProblemSubjectActivity> controller = Robolectric.buildActivity(SelectProblemSubjectActivity.class,
                new Intent().putExtra("sectionId", 2).putExtra("titleText", "Diagnostic Tests")).setup();
        SelectProblemSubjectActivity activity = controller.get();
        SectionGridView grid = activity.findViewById(R.id.section_grid);
        // With sectionId 2, the grid loads two headers, and the first one starts with Algebra.
        await(() -> grid.hasHeaders());
        assertEquals(2, grid.headers.size());
        assertEquals("Algebra", grid.headers.get(0).getItems().get(0).getText());

        // A query with no match hides every header; clearSearch shows them again before the tap.
        activity.startSearch("zzzz");
        assertEquals(0, grid.visibleHeaders.size());
        activity.clearSearch();
        // Tapping the first item of the second header must post subject 3 and finish the activity.
        grid.clickListener.onSectionClicked(grid, grid.headers.get(1), grid.headers.get(1).getItems().get(0));
        assertEquals(3, subscriber.chosen.subject.getId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void subjectGridMadeWithoutAUserIsResumedAfterTheSignIn() throws Exception {
        // Builds the grid with no user, puts the user back, then pauses and resumes; the test
        // passes when resume runs without throwing.
        User user = Session.getCurrentUser();
        Session.setCurrentUser(null);
        ActivityController<SelectProblemSubjectActivity> controller = Robolectric.buildActivity(SelectProblemSubjectActivity.class,
                new Intent().putExtra("sectionId", 2)).setup();
        Session.setCurrentUser(user);
        controller.pause().resume();
    }

    public static class Subscriber {
        SubjectSelectedEvent chosen;

        @Subscribe
        public void onEvent(SubjectSelectedEvent event) {
            chosen = event;
        }
    }
}
