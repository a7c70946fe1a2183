/*
 * Drives a practice test end to end under Robolectric against the stub server. Before each test a
 * guest signs in and subject 1 is chosen; the practice list then opens its first concept, and
 * answers go in through the page's JavaScript bridge. Finishing the test starts the results
 * screen, whose generated HTML is read back from the WebView and checked for the score, the counts
 * and the math renderer's asset files. Other tests cover the back-button quit dialog, and the
 * tests-taken list fed by a result posted straight to the server.
 */
package com.obvono.learningtools.activity;

import static com.obvono.learningtools.activity.TestListTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.fragment.PracticeTestFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ApiClient;
import unnamed.TestResult;

/** Taking a test, its results report and the tests-taken list, with the stand-in scoring. */
@RunWith(RobolectricTestRunner.class)
public class TestTakingTest {
    /**
     * JUnit makes a new instance of the class for each test method, so each test gets its own rule
     * object.
     */
    @Rule public StubServerRule stub = new StubServerRule();

    @Before
    public void signIn() throws Exception {
        TestListTest.signInGuest();
        TestListTest.chooseSubject(1);
    }

    /** Opens "Linear Equations" from the practice list and waits for its first question. */
    private PracticeTestActivity openPracticeTest() throws Exception {
        PracticeTestListDrawerActivity tests = Robolectric.setupActivity(PracticeTestListDrawerActivity.class);
        // The concept list fills in asynchronously, so wait until both the list view and its
        // adapter exist before clicking row 0.
        await(() -> tests.conceptFragment.listView != null && tests.conceptFragment.listView.getAdapter() != null);
        tests.conceptFragment.listView.performItemClick(null, 0, 0);
        // Robolectric only records the intent that the list started, so the activity is built from
        // that intent to get the same extras.
        PracticeTestActivity activity = Robolectric.buildActivity(PracticeTestActivity.class,
                shadowOf(tests).getNextStartedActivity()).setup().get();
        await(() -> activity.practiceTestFragment.progress != null
                && activity.practiceTestFragment.progress.getCurrentQuestion().getCard() != null);
        return activity;
    }

    /**
     * Returns the HTML last passed to loadDataWithBaseURL; it throws if nothing has been loaded
     * yet, so callers wait for a non-null load first.
     */
    private static String page(WebView view) {
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void answeringEveryQuestionSubmitsAndShowsTheScoredReportWithTheChosenMathRenderer() throws Exception {
        PracticeTestActivity activity = openPracticeTest();
        PracticeTestFragment test = activity.practiceTestFragment;
        assertTrue(page(test.webView).contains("Solve 4x = 12."));
        // Calls the bridge as the page's script would, choosing answer index 1 for the first
        // question.
        test.jsBridge.answerSelected(1);
        // Waits until progress moves to index 1 and its card exists; without this the second
        // answer could land on the first question.
        await(() -> test.progress.getCurrentIndex() == 1 && test.progress.getCurrentQuestion().getCard() != null);
        test.jsBridge.answerSelected(1);
        // Answering the second and last question ends the test, so the activity finishes by
        // itself.
        await(() -> activity.isFinishing());

        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultsViewActivity.class.getName(), results.getComponent().getClassName());
        ResultsViewActivity report = Robolectric.buildActivity(ResultsViewActivity.class, results).setup().get();
        WebView view = report.findViewById(R.id.webview_results);
        await(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        assertTrue(page(view).contains("<h1>Linear Equations</h1>"));
        // Two questions with one answered correctly: 1 of 2 gives the 50% shown.
        assertTrue(page(view).contains("Correct: 1 (50%)"));
        assertTrue(page(view).contains("Answered: 2 of 2"));
        assertTrue(page(view).contains("resourceClicked('practice');\">3 Practice Tests"));
        assertEquals(50, LearningToolsApplication.getInstance().getPreferences().getInt("points", 0));

        // the formula of question 2 is rendered by KaTeX, or by MathJax once Debug's switch chose it
        assertTrue(page(view).contains("Solve \\(\\frac{x}{2} = 5\\)."));
        // With the default choice the page pulls three KaTeX files, listed in the order they
        // appear in the HTML.
        assertEquals("[katex/katex.min.css, katex/katex.min.js, katex/contrib/auto-render.min.js]", renderer(page(view)));
        TutorTestSupport.click(Robolectric.setupActivity(DebugActivity.class).findViewById(R.id.toggle_math_renderer));
        // A new results activity built from the same intent generates the page again, this time
        // with the renderer the toggle selected.
        WebView again = Robolectric.buildActivity(ResultsViewActivity.class, results).setup().get().findViewById(R.id.webview_results);
        await(() -> shadowOf(again).getLastLoadDataWithBaseURL() != null);
        assertEquals("[mathjax/tex-svg.js]", renderer(page(again)));
    }

    /** The asset files that the page loads, each checked to be among the app's assets. */
    private static String renderer(String page) throws Exception {
        List<String> files = new ArrayList<>();
        Matcher asset = Pattern.compile("file:///android_asset/([^\"]+)").matcher(page);
        while (asset.find()) {
            // AssetManager.open throws IOException for a path that is not packaged, which fails
            // the test; the stream is opened only to prove the file exists and is closed at once.
            LearningToolsApplication.getInstance().getAssets().open(asset.group(1)).close();
            files.add(asset.group(1));
        }
        // List.toString produces the "[a, b, c]" form that the assertions compare against.
        return files.toString();
    }

    @Test
    public void quitDialogContinuesOrEndsTheTestAndNeedsAnAnswerForResults() throws Exception {
        PracticeTestActivity activity = openPracticeTest();
        activity.onBackPressed();
        // Item 1, with no question answered yet, shows the no-results message instead of a report.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(activity.getString(R.string.message_no_results_to_display),
                ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        activity.onBackPressed();
        // Item 2 leaves the test running.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        // Item 0 ends the test: the activity finishes and the fragment drops its progress.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(activity.isFinishing());
        assertEquals(null, activity.practiceTestFragment.progress);
    }

    @Test
    public void testsTakenListsTheSyncedResultAndOffersARetake() throws Exception {
        // A one-element array lets the callback hand its reply back, because a lambda may only
        // capture effectively final locals.
        final TestResult[] posted = new TestResult[1];
        // Posts a result for problem 104 with one answer straight through the API client; Gson
        // turns the lenient JSON into a plain Object for the body.
        new ApiClient().post("results", ApiClient.GSON.fromJson("{problemId:104,answers:[{questionId:1008,answerId:10082}]}",
                Object.class), TestResult.class, r -> posted[0] = (TestResult) r, null);
        await(() -> posted[0] != null);

        TestTakenActivity taken = Robolectric.setupActivity(TestTakenActivity.class);
        ListView tests = taken.findViewById(R.id.tests_taken_list);
        // Exactly one row is expected: the result just posted.
        await(() -> tests.getAdapter() != null && tests.getAdapter().getCount() == 1);
        tests.performItemClick(null, 0, 0);
        Intent results = shadowOf(taken).getNextStartedActivity();
        // The row's intent carries the respondent id from the server's reply, together with
        // problem id 104.
        assertEquals(posted[0].getRespondentId(), results.getLongExtra("problemRespondentId", 0));
        assertEquals(104, results.getLongExtra("problemId", 0));

        ResultsViewActivity report = Robolectric.buildActivity(ResultsViewActivity.class, results).setup().get();
        // The retake menu item reopens the practice test with isRetake set.
        shadowOf(report).clickMenuItem(R.id.action_retake);
        Intent retake = shadowOf(report).getNextStartedActivity();
        assertEquals(PracticeTestActivity.class.getName(), retake.getComponent().getClassName());
        assertTrue(retake.getBooleanExtra("isRetake", false));
    }
}
