/*
 * Tests search on the practice list and tests-taken screens. search delivers an ACTION_SEARCH
 * intent to the running activity, which filters its fragments and shows a "Searched:" title.
 * tapTitle clicks that title to clear the filter and bring back the full lists. Each test signs in
 * a guest first. The withoutView steps check that a search started while a fragment has no view
 * still applies once its view returns.
 */
package com.obvono.learningtools.activity;

import static com.obvono.learningtools.activity.TestListTest.await;
import static com.obvono.learningtools.activity.TestListTest.chooseSubject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.obvono.learningtools.R;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.fragment.ProblemItemListFragment;
import com.obvono.learningtools.fragment.TestTakenFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import unnamed.ApiClient;
import unnamed.ProblemItem;
import unnamed.TestResult;

/** Search on the list screens: a query from the search intent filters the list; tapping the title clears it. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule public StubServerRule stub = new StubServerRule();

    @Before
    public void signIn() throws Exception {
        TestListTest.signInGuest();
    }

    /**
     * newIntent hands the intent to the activity that is already running, as a search widget
     * would, instead of starting a new one.
     */
    static void search(ActivityController<?> controller, String query) {
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
    }

    /**
     * Looks the action bar title up from the decor view, since it lies outside the content layout.
     */
    static View titleView(VTActivity activity) {
        return activity.getWindow().getDecorView().findViewById(R.id.action_bar_title);
    }

    static void tapTitle(VTActivity activity) {
        titleView(activity).performClick();
    }

    /**
     * Number of rows the fragment's adapter shows after any filter.
     */
    static int shown(ProblemItemListFragment fragment) {
        return fragment.listView.getAdapter().getCount();
    }

    @Test
    public void practiceListMatchesSubstringsAndSimilarWordsShowsTheSearchedTitleAndClearsOnItsTap() throws Exception {
        chooseSubject(1);
        ActivityController<PracticeTestListDrawerActivity> controller = Robolectric.buildActivity(PracticeTestListDrawerActivity.class).setup();
        PracticeTestListDrawerActivity activity = controller.get();
        await(() -> activity.tabLayout.getVisibility() == View.VISIBLE);
        assertTrue(activity.searchEnabled);

        // A misspelled query still matches one concept test and no quiz.
        search(controller, "slpe");
        assertEquals("Searched: slpe", activity.getPageTitle());
        // While a search is active, the title view replaces the spinner.
        assertTrue(titleView(activity).isShown());
        assertFalse(activity.getSpinner().isShown());
        assertEquals(1, shown(activity.conceptFragment));
        assertEquals(0, shown(activity.quizFragment));
        // Quiz matches only the one quiz.
        search(controller, "Quiz");
        assertEquals(0, shown(activity.conceptFragment));
        assertEquals(1, shown(activity.quizFragment));
        // A query with no match empties both tabs.
        search(controller, "zzzz");
        assertEquals(0, shown(activity.conceptFragment) + shown(activity.quizFragment));

        assertTrue(titleView(activity).isShown());
        // Tapping the title clears the search: the page title, the spinner and the full counts of
        // 2 and 1 come back.
        tapTitle(activity);
        assertEquals(activity.getString(R.string.title_activity_practice_test), activity.getPageTitle());
        assertTrue(activity.getSpinner().isShown());
        assertFalse(titleView(activity).isShown());
        assertEquals(2, shown(activity.conceptFragment));
        assertEquals(1, shown(activity.quizFragment));

        ProblemItemListFragment concepts = activity.conceptFragment;
        List<ProblemItem> items = concepts.items;
        // Resets the items and starts a search while the concepts view is detached; after
        // reattaching, the filter must still apply and leave 1 row.
        TestListTest.withoutView(concepts, () -> {
            concepts.setItems(items);
            concepts.startSearch("slpe");
        });
        assertEquals(1, shown(concepts));
    }

    @Test
    public void testsTakenSearchClearsOnTitleTap() throws Exception {
        // Posts one result for problem 104, so the tests-taken list has exactly one row.
        final TestResult[] posted = new TestResult[1];
        new ApiClient().post("results", ApiClient.GSON.fromJson("{problemId:104,answers:[]}", Object.class),
                TestResult.class, r -> posted[0] = (TestResult) r, null);
        await(() -> posted[0] != null);
        ActivityController<TestTakenActivity> controller = Robolectric.buildActivity(TestTakenActivity.class).setup();
        ListView tests = controller.get().findViewById(R.id.tests_taken_list);
        await(() -> tests.getAdapter() != null && tests.getAdapter().getCount() == 1);

        // No row matches zzzz, and the title tap brings the one row back.
        search(controller, "zzzz");
        assertEquals("Searched: zzzz", controller.get().getPageTitle());
        assertEquals(0, tests.getAdapter().getCount());
        tapTitle(controller.get());
        assertEquals(1, tests.getAdapter().getCount());

        TestTakenFragment fragment = (TestTakenFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
        // A search started while the fragment has no view must filter the rebuilt list; the list
        // is looked up again because reattaching makes a new view.
        TestListTest.withoutView(fragment, () -> fragment.startSearch("zzzz"));
        ListView again = controller.get().findViewById(R.id.tests_taken_list);
        await(() -> again.getAdapter() != null && again.getAdapter().getCount() == 0);

        // an error reported while the screen closes
        Thread error = new Thread(() -> fragment.resultsListener.onError("offline"));
        error.start();
        error.join();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
