/*
 * Shows a finished test's results in a WebView by filling an HTML asset template with theme
 * colors, scores, chart data, resource links and an optional concept table. On view creation it
 * injects dependencies, registers repository listeners, reads the respondent id argument, sets up
 * the WebView and starts loading. Loading either syncs first and then asks for the concept list,
 * or asks for the concept list directly. When the results repository reports back, the page is
 * rendered, and the page's scripts call back through the JavaScript bridge to hide the progress
 * dialog, open another section or share. A score of at least 80 on a diagnostic result can also
 * offer a recruitment dialog, whose choices are stored per user in preferences.
 */
package com.obvono.learningtools.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obvono.learningtools.R;
import com.obvono.learningtools.activity.VTActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import unnamed.AlertHelper;
import unnamed.AnalyticsEvent;
import unnamed.BaseFragment;
import unnamed.BitmapUtils;
import unnamed.ConceptEntry;
import androidx.core.content.ContextCompat;
import unnamed.Flashcard;
import unnamed.FlashcardUtils;
import unnamed.AppComponentProvider;
import unnamed.ImageEncoder;
import unnamed.JavascriptBridge;
import unnamed.Log2;
import unnamed.LogHelper;
import unnamed.MathFormula;
import unnamed.Navigator;
import unnamed.UserPreferences;
import unnamed.ProblemSubject;
import unnamed.RecruitmentDialog;
import unnamed.TestResult;
import unnamed.ResultStats;
import unnamed.ResultsCalculator;
import unnamed.TestResultsRepository;
import unnamed.Session;
import unnamed.ShareHelper;
import unnamed.SpanFormatter;
import unnamed.SubjectRepository;
import unnamed.SyncRepository;
import unnamed.ThemeColors;
import unnamed.SyncRequest;
import unnamed.UrlHelper;

/**
 * Both listener interfaces are served by the overridden callbacks below; page scripts reach this
 * fragment through the bridge that configureWebView registers.
 */
public class ResultsViewFragment extends BaseFragment implements JavascriptBridge.Listener, RecruitmentDialog.Listener {

    /**
     * Filled by the view binding in onCreateView and set back to null by unbinder.unbind() in
     * onDestroyView.
     */
    public WebView webViewResults;

    public Unbinder unbinder;
    public long problemRespondentId;
    /**
     * First filled from getResult in fetchResults, then replaced by the result delivered to
     * onResultsLoaded; rendering, navigation and sharing all read it.
     */
    public TestResult result;
    /**
     * Set only by onResultsLoaded and read by buildConceptTree; it may be null.
     */
    public List<ConceptEntry> conceptList;
    @Inject public UserPreferences preferences;
    public JavascriptBridge javascriptBridge;
    /**
     * Kept so the recruitment callbacks can dismiss the dialog that maybeShowRecruitment showed.
     */
    public RecruitmentDialog recruitmentDialog;

    @Inject public TestResultsRepository resultsManager;
    @Inject public SubjectRepository selectedSubjectStore;
    @Inject public SyncRepository<Flashcard> syncManager;

    public final SyncRequest syncRequest = new SyncRequest();
    /**
     * Both listeners are kept in fields so onDestroyView can remove the same instances that were
     * added.
     */
    public TestResultsRepository.Listener resultsListener;
    public SyncRepository.Listener<Flashcard> syncListener;

    public ResultsViewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The AppComponentProvider cast below throws unless the host activity implements it, and
        // injection must run before resultsManager and syncManager are used.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_results_view, container, false);
        // Binding must happen before configureWebView, which uses webViewResults.
        unbinder = ButterKnife.bind(this, view);

        ((AppComponentProvider) getActivity()).getAppComponent().inject(this);

        // Repository callbacks are posted to the UI thread because they touch dialogs and the
        // WebView; each one is dropped when the fragment has no activity.
        resultsListener = new TestResultsRepository.Listener() {
            @Override
            public void onResultsLoaded(final TestResult result, final List<ConceptEntry> conceptList) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The loading dialog is hidden here, and renderResultsPage shows it
                            // again until the page reports that it has loaded.
                            hideProgressDialog();

                            // Replaces the result read in fetchResults with the one the repository
                            // delivered.
                            ResultsViewFragment.this.result = result;

                            ResultsViewFragment.this.conceptList = conceptList;
                            if (ResultsViewFragment.this.conceptList != null) {
                                Log2.info("snti count: %d", ResultsViewFragment.this.conceptList.size());
                                if (ResultsViewFragment.this.conceptList.size() > 0) {
                                    Log2.info(ResultsViewFragment.this.conceptList.get(0).toString());
                                }
                            }
                            else {
                                Log2.info("snti count: none");
                            }

                            // Rendering touches resources and the WebView, so it is skipped once
                            // VTActivity.isActivityDestroyed reports the activity as destroyed.
                            if (getActivity() != null &&
                                    !VTActivity.isActivityDestroyed(getActivity())) {
                                renderResultsPage();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(final String message) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            Log2.error(message);
                            AlertHelper.showAlert(getActivity(), getString(R.string.title_activity_results_view), message, true);
                        }
                    });
                }
            }
        };
        resultsManager.addListener(resultsListener);

        syncListener = new SyncRepository.Listener<Flashcard>() {
            // Progress is ignored, so the dialog from fetchResults stays up for the whole sync.
            @Override
            public void onSyncProgress(int progress) {}

            @Override
            public void onUnauthorized() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            AlertHelper.showAlert(getActivity(),
                                    getString(R.string.title_activity_results_view),
                                    getString(R.string.error_unauthorized));
                        }
                    });
                }
            }

            @Override
            public void onSyncComplete(Flashcard syncable) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log2.info("%s sync complete", LogHelper.getTimestamp());
                            // After a successful sync the flow continues as it does when no sync
                            // is needed: the concept list is requested, and onResultsLoaded or
                            // onError follows.
                            resultsManager.loadConceptList(problemRespondentId);
                        }
                    });
                }
            }

            @Override
            public void onSyncError(Flashcard syncable, final String message) {
                // Logged before the activity check, so the error is recorded even when no alert
                // can be shown.
                Log2.error("problemDataSyncError: %s", message);

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            AlertHelper.showAlert(getActivity(),
                                    getString(R.string.title_activity_results_view),
                                    message);
                        }
                    });
                }
            }
        };
        syncManager.addListener(syncListener);

        // Order matters: the id must be read before fetchResults uses it, and the WebView must be
        // configured before a page is loaded into it.
        readArguments();
        configureWebView(webViewResults);
        fetchResults();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed first so that no late callback reaches renderResultsPage or the
        // alerts after unbind has cleared webViewResults.
        resultsManager.removeListener(resultsListener);
        syncManager.removeListener(syncListener);
        unbinder.unbind();
        super.onDestroyView();
    }

    public final void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Bundle.getLong gives 0 when the key is absent, and the field also stays 0 when there
            // are no arguments.
            problemRespondentId = arguments.getLong("problemRespondentId");
        }
    }

    public final void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // Scripts are needed both for the template's charts and for the calls into the bridge.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output goes to the app log; returning true marks the message as
                // handled.
                Log2.info(consoleMessage.message());
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log2.info("onPageFinished");

                            // The progress dialog stays until onPageLoaded
                        }
                    });
                }
                super.onPageFinished(view, url);
            }
        });

        javascriptBridge = new JavascriptBridge();
        javascriptBridge.setListener(this);
        // Page scripts reach the bridge under the global name Android.
        webView.addJavascriptInterface(javascriptBridge, "Android");
    }

    /**
     * The callback moves onto the UI thread before it touches the dialog or the WebView.
     */
    @Override public void onPageLoaded() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log2.info("onPageLoaded");
                    hideProgressDialog();

                    if (webViewResults != null) {
                        // Runs the page's own scrollTo function with this anchor id, so the
                        // template must define both.
                        webViewResults.loadUrl("javascript:scrollTo('after-title-anchor');");
                    }
                }
            });
        }
    }

    @Override
    public void onResultsSection(final String name) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    navigateToSection(name);
                }
            });
        }
    }

    public final void dismissRecruitmentDialog() {
        RecruitmentDialog dialog = this.recruitmentDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The names here match the resource ids that buildResourceButtons writes, and any other name
     * is ignored. The result and its problem's subject must be non-null, because they are
     * dereferenced without checks.
     */
    public final void navigateToSection(String name) {
        ProblemSubject subject = result.getProblem().getSubject();
        switch (name) {
            case "diagnostic":
                openSectionScreen(Navigator.Destination.DiagnosticTestList, subject.getName(), subject.getId());
                break;
            case "practice":
                openSectionScreen(Navigator.Destination.PracticeTestList, subject.getName(), subject.getId());
                break;
            case "qotd":
                openSectionScreen(Navigator.Destination.QuestionDay, subject.getName(), subject.getId());
                break;
            case "obc":
                openSectionScreen(Navigator.Destination.LearnConceptList, subject.getName(), subject.getId());
                break;
            case "flashcards":
                openSectionScreen(Navigator.Destination.FlashcardConceptList, subject.getName(), subject.getId());
                break;
            default:
                break;
        }
    }

    /**
     * Placeholders are filled with String.replace, which swaps every occurrence, so a placeholder
     * name must not appear anywhere else in the template.
     */
    public final void renderResultsPage() {
        if (getContext() == null) {
            return;
        }

        String html;
        try {
            html = readAssetText("webview/results_template.html");
        } catch (IOException e) {
            e.printStackTrace();
            Log2.error(e.getMessage());
            // On a read failure the replacements below run on an empty string, and an almost empty
            // page is loaded.
            html = "";
        }

        // CSS colors come from the current theme
        String css = buildResultsCss();
        html = html.replace("RESULTS_CSS", css);

        // same thing with the javascript chart color
        String jsChartColor = ThemeColors.getHex(getContext(), R.color.HtmlResultsChallengeIcon);
        html = html.replace("CHALLENGE_ICON_COLOR", jsChartColor);

        String jsChartLabelColor = ThemeColors.getHex(getContext(), R.color.HtmlResultsChartLabel);
        html = html.replace("CHART_LABEL_COLOR", jsChartLabelColor);

        String jsChartGridlineColor = ThemeColors.getHex(getContext(), R.color.HtmlResultsChartGridline);
        html = html.replace("CHART_GRIDLINE_COLOR", jsChartGridlineColor);

        String jsTPQChartSeries1Color = ThemeColors.getHex(getContext(), R.color.HtmlResultsTPQChartSeries1);
        html = html.replace("TPQ_CHART_SERIES1_COLOR", jsTPQChartSeries1Color);

        String jsTPQChartSeries2Color = ThemeColors.getHex(getContext(), R.color.HtmlResultsTPQChartSeries2);
        html = html.replace("TPQ_CHART_SERIES2_COLOR", jsTPQChartSeries2Color);

        String jsPCTChartSeriesColor = ThemeColors.getHex(getContext(), R.color.HtmlResultsPCTChartSeries);
        html = html.replace("PCT_CHART_SERIES_COLOR", jsPCTChartSeriesColor);

        // The title falls back to "Results" when none is found. A QOTD result is then renamed to
        // "subject - suffix", or to the suffix alone when the problem has no subject.
        String title = FlashcardUtils.getTitle(result.getProblem());
        if (title == null) {
            title = "Results";
        }
        if (result.isQotd()) {
            if (result.getProblem().getSubject() != null) {
                title = String.format("%s - %s", result.getProblem().getSubject().getName(), getString(R.string.results_qotd_title_suffix));
            } else {
                Log2.warn("QOTD result, no problem subject userId %d problemRespondentId %d problemId %d problemSubjectId %d lastSelectedProblemSubjectId %d",
                        result.getUserId(), result.getRespondentId(), result.getProblemId(), result.getProblem().getSubjectId(), selectedSubjectStore.getLastSubjectId());
                title = String.format("%s", getString(R.string.results_qotd_title_suffix));
            }
        }
        // Encoded so that characters such as < or & in the title show as text.
        html = html.replace("PROBLEM_TITLE", TextUtils.htmlEncode(title));

        String encodedCorrectAnswerIcon = ImageEncoder.encodeAsset(getContext(), "results_correct.png", null);
        String encodedWrongAnswerIcon = ImageEncoder.encodeAsset(getContext(), "results_incorrect.png", null);
        String encodedIsAnswerIcon = ImageEncoder.encodeAsset(getContext(), "results_correct_answer.png", "style=\"PADDING-BOTTOM: 0.5em\"");

        // ResultsCalculator receives the three encoded icons along with the result, and its stats
        // feed every number and chart below.
        ResultStats stats = ResultsCalculator.calculate(result, encodedCorrectAnswerIcon, encodedWrongAnswerIcon, encodedIsAnswerIcon);

        // Once the score is known, the recruitment dialog may be offered
        long percentCorrect = stats.getPercentCorrect();
        // This is checked on every render, so a qualifying result can offer the dialog each time
        // until a recruit state is stored.
        maybeShowRecruitment(percentCorrect);

        // Example: a score of 72 fills PERCENT_CORRECT and YOUR_SCORE with 72 and
        // PERCENT_INCORRECT with 28.
        html = html.replace("PERCENT_CORRECT", Long.toString(percentCorrect))
                .replace("PERCENT_INCORRECT", Long.toString(100L - percentCorrect))
                .replace("YOUR_SCORE", Long.toString(percentCorrect));

        Bitmap timerIconBitmap = buildTimerIcon();
        String encodedTimerIcon = ImageEncoder.encodeBitmap(timerIconBitmap);
        // If the icon cannot be built or encoded, the placeholder is left in the page.
        if (encodedTimerIcon != null) {
            html = html.replace("RESULTS_TIMER_ICON_URL", String.format("data:image/png;base64,%s", encodedTimerIcon));
        }

        // Incorrect is counted as questions minus correct, so unanswered questions count too: 10
        // questions, 7 answered and 5 correct gives 5. The TPQ placeholders are replaced together
        // with their quotes, so the script gets bare numbers and number lists instead of strings.
        html = html.replace("TOTAL_TIME", LogHelper.formatDuration(stats.getTotalTime()))
                .replace("NUM_CORRECT_ANSWERS", Long.toString(stats.getNumCorrect()))
                .replace("NUM_INCORRECT_ANSWERS", Long.toString(stats.getNumQuestions() - stats.getNumCorrect()))
                .replace("NUM_ANSWERED_QUESTIONS", Long.toString(stats.getNumAnswered()))
                .replace("NUM_TOTAL_QUESTIONS", Long.toString(stats.getNumQuestions()))
                .replace("PERCENTILE", Long.toString(percentCorrect))
                .replace("'TPQ_MAX'", Long.toString(stats.getTpqMax()))
                .replace("'TPQ_DATA_1'", SpanFormatter.join(new ArrayList(stats.getTpqData1()), ","))
                .replace("'TPQ_DATA_2'", SpanFormatter.join(new ArrayList(stats.getTpqData2()), ","));

        if (stats.getPctTotal() > 0 && percentCorrect > 0) {
            // Matching 'PCT_DATA' with its quotes leaves the id="PCT_DATA_CHART" attribute
            // untouched.
            html = html.replace("'PCT_DATA'", SpanFormatter.join(new ArrayList(stats.getPctData()), ","));
        } else {
            // With no data or a zero score, the chart element loses its id and is hidden, and the
            // quoted data placeholder is left unreplaced.
            html = html.replace("id=\"PCT_DATA_CHART\"", "style=\"display:none;\"");
        }

        String distributionString = SpanFormatter.join(new ArrayList(stats.getDistribution()), "");
        html = html.replace("DISTRIBUTION_ITEMS", distributionString);

        String questionString = SpanFormatter.join(new ArrayList(stats.getQuestions()), "");
        html = html.replace("QUESTIONS_ARRAY", questionString);

        html = html.replace("MATH_FORMULA_SCRIPT_HTML_SNIPPET", MathFormula.getScriptHtml());

        String resourceButtons = buildResourceButtons(result);
        html = html.replace("ALL_RESOURCES", resourceButtons);

        // The concept table is added only for diagnostic results; otherwise the HTML comment
        // placeholder stays and renders as nothing.
        if (result.getProblem().getType() == Flashcard.TYPE_DIAGNOSTIC) {
            String conceptTree = buildConceptTree();
            html = html.replace("<!--CONCEPT_TREE-->", conceptTree);
        }

        // The doctype keeps the page in standards mode.
        String pageSource = "<!DOCTYPE html>" + html;
        Log2.info("load page...");

        // This dialog is hidden in onPageLoaded, once the page's script reports that it has
        // loaded.
        showProgressDialog(R.string.progress_loading_test_results);

        // The base URL from UrlHelper lets relative links and resources in the page resolve
        // against that site instead of a blank origin.
        webViewResults.loadDataWithBaseURL(UrlHelper.getBaseUrl("https://www.learning-app.example"), pageSource, "text/html", "utf-8", null);
    }

    /**
     * Builds a resource link; with includePlural the count and a plural suffix are shown.
     */
    public final String buildResourceLink(long id, String resourceId, String name, boolean includePlural) {
        // Nothing is emitted when the value is 0 or less. Example: 3 with "Practice Test" and
        // includePlural gives the link text "3 Practice Tests", and 1 gives "1 Practice Test".
        String tag = "";
        if (id > 0) {
            if (includePlural) {
                tag = String.format("<a href=\"javascript:resourceClicked('%s');\">%s %s%s</a>", resourceId, id, name, pluralSuffix(id));
            } else {
                tag = String.format("<a href=\"javascript:resourceClicked('%s');\">%s</a>", resourceId, name);
            }
        }
        return tag;
    }

    /**
     * Only a count of exactly 1 is singular; 0 and 2 both get "s".
     */
    public final String pluralSuffix(long count) {
        return count == 1 ? "" : "s";
    }

    public final String buildResourceButtons(TestResult result) {
        StringBuilder tags = new StringBuilder();

        // Without a subject, no buttons block is written at all and the result is an empty string.
        ProblemSubject subject = result.getProblem().getSubject();
        if (subject != null) {
            String subjectName = subject.getName() != null ? TextUtils.htmlEncode(subject.getName()) : null;
            String allResourcesHeading = String.format("<name>All %s Resources</name><br />", subjectName);

            // The second argument of each link is the name that navigateToSection switches on, so
            // the two must be changed together.
            String diagnosticTag = buildResourceLink(subject.getDiagnosticId(), "diagnostic", "Diagnostic Test", true);

            String practiceTag = buildResourceLink(subject.getPracticeId(), "practice", "Practice Test", true);

            String qotdTag = buildResourceLink(subject.getQotdId(), "qotd", "Question of the Day", false);

            String cardsTag = buildResourceLink(subject.getFlashcardId(), "flashcards", "Flashcards", false);

            String obcTag = buildResourceLink(subject.getObcId(), "obc", "Learn by Concept", false);

            tags.append("<buttons>");
            tags.append(allResourcesHeading);
            tags.append(diagnosticTag);
            tags.append(practiceTag);
            tags.append(qotdTag);
            tags.append(cardsTag);
            tags.append(obcTag);
            tags.append("</buttons>");
        }

        return tags.toString();
    }

    /**
     * Returns null when the fragment has no context. The size comes from a dimension resource, and
     * the SVG is tinted with the timer color.
     */
    public final Bitmap buildTimerIcon() {
        Bitmap bitmap = null;
        Context context = getContext();
        if (context != null) {
            int size = context.getResources().getDimensionPixelSize(R.dimen.results_view_clock_size);
            int tint = ContextCompat.getColor(context, R.color.HtmlResultsTimer);
            bitmap = BitmapUtils.coloredBitmapFromSvgFile(context, tint, "timer.svg", size, size);
        }
        return bitmap;
    }

    public final void fetchResults() {
        showProgressDialog(R.string.progress_loading);

        result = resultsManager.getResult(problemRespondentId);

        // With a result in hand, the sync repository is prepared for its problem and decides
        // whether to sync first. Either way the flow ends in loadConceptList, followed by
        // onResultsLoaded or onError.
        if (syncManager != null && result != null) {
            syncManager.prepare(syncRequest, result.getProblem());

            if (syncManager.isSyncRequired(3600L)) {
                Log2.info("%s sync required, showing loading dialog", LogHelper.getTimestamp());
                syncManager.sync();
            } else {
                resultsManager.loadConceptList(problemRespondentId);
            }
        } else {
            // Reports the missing result through onError, which hides the dialog.
            resultsManager.loadConceptList(problemRespondentId);
        }
    }

    /**
     * Returns "" when the fragment is detached. Lines are joined with nothing between them,
     * because readLine strips line breaks and none are added back: a template with "a" then "b"
     * becomes "ab".
     */
    public final String readAssetText(String path) throws IOException {
        if (getContext() == null) {
            return "";
        }

        StringBuilder buf = new StringBuilder();
        InputStream stream = getContext().getAssets().open(path);
        BufferedReader in = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        String str;
        while ((str = in.readLine()) != null) {
            buf.append(str);
        }
        // Closing the reader also closes the asset stream underneath it.
        in.close();
        return buf.toString();
    }

    /**
     * Null-safe check used by maybeShowRecruitment.
     */
    public final boolean isDiagnosticResult() {
        return result != null && result.getProblem() != null && result.getProblem().getType() == Flashcard.TYPE_DIAGNOSTIC;
    }

    public final void maybeShowRecruitment(long percentCorrect) {
        // Example: a score of 80 qualifies and 79 does not.
        boolean shouldRecruit = (percentCorrect >= 80);
        // The dialog is offered only while preferences hold no recruit state for the current user.
        if (shouldRecruit && isDiagnosticResult() && !preferences.hasRecruitState(Session.getCurrentUserId())) {
            RecruitmentDialog dialog =
                    RecruitmentDialog.newInstance(AnalyticsEvent.EventCategory.TestResults,
                            getString(R.string.recruitment_title),
                            getString(R.string.recruitment_message),
                            getString(R.string.recruitment_recruit_me_now),
                            getString(R.string.recruitment_remind_me_later),
                            getString(R.string.recruitment_no_thanks),
                            this);
            recruitmentDialog = dialog;
            dialog.show(getFragmentManager(), "tutorRecruitmentDialog");
        }
    }

    @Override
    public void onRecruitAccepted() {
        // Stored before dismissing, so the next qualifying render sees it.
        preferences.setRecruitState(Session.getCurrentUserId(), true);

        dismissRecruitmentDialog();
    }

    @Override
    public void onRecruitDismissed() {
        // No state is stored, so a later qualifying result can offer the dialog again.
        dismissRecruitmentDialog();
    }

    @Override
    public void openRecruitmentLink() {
        // Set first, and reset to false below when no link can be opened.
        preferences.setRecruitState(Session.getCurrentUserId(), true);

        dismissRecruitmentDialog();

        if (Session.getCurrentUser() != null && Session.getCurrentUser().getRecruitUrl() != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(Session.getCurrentUser().getRecruitUrl()));
            startActivity(intent);

            Log2.debug("Tutor Recruitment Link %s", Session.getCurrentUser().getRecruitUrl());
        } else {
            Toast.makeText(getActivity(), getString(R.string.recruitment_unable_to), Toast.LENGTH_LONG).show();

            // Reverts the state stored above, since no link was opened.
            preferences.setRecruitState(Session.getCurrentUserId(), false);
        }
    }

    public final void openSectionScreen(Navigator.Destination screen, String subjectName, long subjectId) {
        // Does nothing when the host activity is not a Navigator.
        if (getActivity() instanceof Navigator) {
            Bundle data = new Bundle();
            data.putString("problemSubjectName", subjectName);
            data.putLong("problemSubjectId", subjectId);
            ((Navigator) getActivity()).navigateTo(screen, data);
        }
    }

    public final String buildConceptTree() {
        String conceptTreeHtml = "";
        // Returns "" when the list is null or empty.
        if (conceptList != null && conceptList.size() > 0) {
            Log2.info("Building concept tree");

            StringBuilder builder = new StringBuilder();
            builder.append("<table>");
            builder.append("<thead><tr><th>Concept Area</th><th colspan=\"2\">% Correct</th></tr></thead>");
            builder.append("<tbody>");

            for (ConceptEntry entry : conceptList) {
                // Names are HTML-encoded. Each row's depth_N class lets the template's CSS style
                // the levels, and %% in the format prints a literal percent sign.
                String name = entry.getName() != null ? TextUtils.htmlEncode(entry.getName()) : null;
                // One percentOf value serves as both the bar width and the label.
                long correct = ResultStats.percentOf(entry.getCorrect(), entry.getTotal());
                builder.append(String.format("<tr class=\"depth_%s\">", entry.getDepth()));
                builder.append(String.format("<td class=\"item\">%s</td><td><div class=\"bar_container\"><div class=\"bar\" style=\"width: %s%%\"></div></div></td><td>%s%% &nbsp; (%s of %s)</td>",
                        name, correct, correct, entry.getCorrect(), entry.getTotal()));
                builder.append("</tr>");
            }

            builder.append("</tbody>");
            builder.append("</table>");

            conceptTreeHtml = builder.toString();
        }
        return conceptTreeHtml;
    }

    /**
     * Thirty theme colors are read as hex strings and passed by position to the results_css format
     * string. Adding, removing or reordering one means changing the string resource to match.
     */
    public final String buildResultsCss() {
        String cssHostColorIncorrect = ThemeColors.getHex(getContext(), R.color.HtmlResultsIncorrect);
        String cssHostColorCorrect = ThemeColors.getHex(getContext(), R.color.HtmlResultsCorrect);
        String cssHostColorBoxBorder = ThemeColors.getHex(getContext(), R.color.HtmlResultsBoxBorder);
        String cssHostColorBoxText = ThemeColors.getHex(getContext(), R.color.HtmlResultsBoxText);
        String cssHostColorTitleText = ThemeColors.getHex(getContext(), R.color.HtmlResultsTitleText);
        String cssHostColorDistributionRingBorder = ThemeColors.getHex(getContext(), R.color.HtmlResultsDistributionRingBorder);
        String cssHostColorDistributionRingBackground = ThemeColors.getHex(getContext(), R.color.HtmlResultsDistributionRingBackground);
        String cssHostColorChartBackground = ThemeColors.getHex(getContext(), R.color.HtmlResultsChartBackground);
        String cssHostColorChartHeadingBackground = ThemeColors.getHex(getContext(), R.color.HtmlResultsChartHeadingBackground);
        String cssHostColorChartHeadingText = ThemeColors.getHex(getContext(), R.color.HtmlResultsChartHeadingText);
        String cssHostColorPlotRingBackground = ThemeColors.getHex(getContext(), R.color.HtmlResultsPlotRingBackground);
        String cssHostColorPlotRingBorder = ThemeColors.getHex(getContext(), R.color.HtmlResultsPlotRingBorder);
        String cssHostColorQuestionBorderBottom = ThemeColors.getHex(getContext(), R.color.HtmlResultsQuestionBorderBottom);
        String cssHostColorAnswersBackground = ThemeColors.getHex(getContext(), R.color.HtmlResultsAnswersBackground);
        String cssHostColorQuestionText = ThemeColors.getHex(getContext(), R.color.HtmlResultsQuestionText);
        String cssHostColorAnswersBorderTop = ThemeColors.getHex(getContext(), R.color.HtmlResultsAnswersBorderTop);
        String cssHostColorExplainBackground = ThemeColors.getHex(getContext(), R.color.HtmlResultsExplainBackground);
        String cssHostColorExplainBorderTop = ThemeColors.getHex(getContext(), R.color.HtmlResultsExplainBorderTop);
        String cssHostColorResourcesBackground = ThemeColors.getHex(getContext(), R.color.HtmlResultsResourcesBackground);
        String cssHostColorResourcesTitle = ThemeColors.getHex(getContext(), R.color.HtmlResultsResourcesTitle);
        String cssHostColorResourcesTitleShadow = ThemeColors.getHex(getContext(), R.color.HtmlResultsResourcesTitleShadow);
        String cssHostColorResourcesButtonBorder = ThemeColors.getHex(getContext(), R.color.HtmlResultsResourcesButtonBorder);
        String cssHostColorResourcesButtonBackground = ThemeColors.getHex(getContext(), R.color.HtmlResultsResourcesButtonBackground);
        String cssHostColorResourcesButtonText = ThemeColors.getHex(getContext(), R.color.HtmlResultsResourcesButtonText);
        String cssHostColorResourcesButtonSelectedBackground = ThemeColors.getHex(getContext(), R.color.HtmlResultsResourcesButtonSelectedBackground);
        String cssHostColorResourcesButtonSelectedText = ThemeColors.getHex(getContext(), R.color.HtmlResultsResourcesButtonSelectedText);
        String cssHostColorConceptTableRowBorder = ThemeColors.getHex(getContext(), R.color.HtmlResultsConceptTableRowBorder);
        String cssHostColorConceptTableDepthRowBackground = ThemeColors.getHex(getContext(), R.color.HtmlResultsConceptTableDepthRowBackground);
        String cssHostColorConceptBarGradientStart = ThemeColors.getHex(getContext(), R.color.HtmlResultsConceptBarGradientStart);
        String cssHostColorConceptBarGradientStop = ThemeColors.getHex(getContext(), R.color.HtmlResultsConceptBarGradientStop);
        return String.format(getString(R.string.results_css),
                cssHostColorIncorrect,
                cssHostColorCorrect,
                cssHostColorBoxBorder,
                cssHostColorBoxText,
                cssHostColorTitleText,
                cssHostColorDistributionRingBorder,
                cssHostColorDistributionRingBackground,
                cssHostColorChartBackground,
                cssHostColorChartHeadingBackground,
                cssHostColorChartHeadingText,
                cssHostColorPlotRingBackground,
                cssHostColorPlotRingBorder,
                cssHostColorQuestionBorderBottom,
                cssHostColorAnswersBackground,
                cssHostColorQuestionText,
                cssHostColorAnswersBorderTop,
                cssHostColorExplainBackground,
                cssHostColorExplainBorderTop,
                cssHostColorResourcesBackground,
                cssHostColorResourcesTitle,
                cssHostColorResourcesTitleShadow,
                cssHostColorResourcesButtonBorder,
                cssHostColorResourcesButtonBackground,
                cssHostColorResourcesButtonText,
                cssHostColorResourcesButtonSelectedBackground,
                cssHostColorResourcesButtonSelectedText,
                cssHostColorConceptTableRowBorder,
                cssHostColorConceptTableDepthRowBackground,
                cssHostColorConceptBarGradientStart,
                cssHostColorConceptBarGradientStop);
    }

    /**
     * Moves onto the UI thread before starting the share chooser.
     */
    @Override
    public void shareWithChallenge() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareResults(true);
                }
            });
        }
    }

    public void shareResults(boolean shouldChallengeFriend) {
        // Nothing happens unless the subject name is known, since it goes into the share message.
        if (result != null && result.getProblem() != null &&
                result.getProblem().getSubject() != null &&
                result.getProblem().getSubject().getName() != null) {
            Log2.info("Initiate share:  shouldChallengeFriend: %s", shouldChallengeFriend ? "Yes" : "No");

            // The two events differ only in the extra Value parameter.
            if (shouldChallengeFriend) {
                AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
                builder.setCategory(AnalyticsEvent.EventCategory.TestResults);
                builder.setAction(AnalyticsEvent.EventAction.Selected);
                builder.setTarget(AnalyticsEvent.EventTarget.Share);
                builder.addParam(AnalyticsEvent.EventParam.Value, "Challenge Friend");
                analyticsTracker.track(builder.build());
            } else {
                AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
                builder.setCategory(AnalyticsEvent.EventCategory.TestResults);
                builder.setAction(AnalyticsEvent.EventAction.Selected);
                builder.setTarget(AnalyticsEvent.EventTarget.Share);
                analyticsTracker.track(builder.build());
            }

            String link = ShareHelper.getShareLink(getActivity());
            String subject = getString(R.string.results_share_subject_scoped);
            // The message is the formatted body with the subject name, then a space, then the
            // share link.
            String message = String.format("%s %s", getString(R.string.results_share_body_format_string, result.getProblem().getSubject().getName()), link);
            ShareHelper.share(getActivity(), subject, message, R.string.share_chooser_title);
        }
    }
}
