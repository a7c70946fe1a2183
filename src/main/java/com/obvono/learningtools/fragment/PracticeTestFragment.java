/*
 * Runs a timed multiple-choice test in a fragment. Each question is drawn as HTML in a WebView,
 * answers come back through a JavaScript bridge, and at the end the results are submitted and the
 * results screen opened. onCreateView reads the arguments and hooks listeners onto the sync,
 * problem and results repositories. It then either syncs first or starts the test at once. The
 * problem repository delivers question statuses (onStatusesLoaded) and then each question's card
 * (onCardLoaded), which is what redraws the screen. A shared TestProgress holds the current index,
 * answers and timers, and its ticks feed the ProgressController. Repository callbacks are moved to
 * the UI thread with runOnUiThread, and onDestroyView unhooks every listener.
 */
package com.obvono.learningtools.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obvono.common.control.PercentCompleteView;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.activity.QuestionDayActivity;
import com.obvono.learningtools.activity.VTActivity;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import unnamed.ActivityModule;
import unnamed.AlertHelper;
import unnamed.AnalyticsEvent;
import unnamed.BaseEvent;
import unnamed.BaseFragment;
import unnamed.Card;
import unnamed.EventBusHelper;
import unnamed.Flashcard;
import unnamed.JsBridge;
import unnamed.Log2;
import unnamed.LogHelper;
import unnamed.Navigator;
import unnamed.ProblemItem;
import unnamed.ProblemRepository;
import unnamed.ProblemStatus;
import unnamed.ProgressController;
import unnamed.QuestionHtmlBuilder;
import unnamed.Session;
import unnamed.SyncRequest;
import unnamed.SyncRepository;
import unnamed.TestAnswer;
import unnamed.TestProgress;
import unnamed.TestResult;
import unnamed.TestResultsRepository;
import unnamed.UrlHelper;

/**
 * Acts as a listener twice over: TestProgress sends it timer ticks, and JsBridge sends it answer
 * and page-loaded events from the question page.
 */
public class PracticeTestFragment extends BaseFragment implements TestProgress.Listener, JsBridge.Listener {
    /**
     * Handed to syncRepository.prepare as the owner of this fragment's sync request; created once
     * per fragment instance.
     */
    public final SyncRequest syncOwner = new SyncRequest();

    /**
     * The injected repositories are null until the injection call in onCreateView, so nothing may
     * use them before that point.
     */
    @Inject public EventBusHelper eventBusHelper;
    @Inject public ProblemRepository problemRepository;
    @Inject public TestResultsRepository testResultsRepository;
    @Inject public SyncRepository<Flashcard> syncRepository;

    /**
     * The view fields are filled by PracticeTestFragment_ViewBinding when ButterKnife.bind runs
     * and are set back to null by its unbind.
     */
    public TextView emptyPractice;
    public WebView  webView;

    public View              questionContainer;
    public PercentCompleteView percentCompleteView;
    public View              nextQuestion;
    public View              prevQuestion;
    public View              showResults;
    public TextView          questionCount;
    public View              testProgressView;

    /**
     * These are defaults; onCreateView can replace both from the arguments, and
     * analyticsListScreen falls back to analyticsScreen when no separate key is given.
     */
    public AnalyticsEvent.EventCategory analyticsScreen = AnalyticsEvent.EventCategory.PracticeTest;
    public AnalyticsEvent.EventCategory analyticsListScreen = AnalyticsEvent.EventCategory.PracticeTestList;

    /**
     * problemId is -1 when the argument is missing, and qotdQuestionId is non-null only in
     * question-of-the-day mode, where the test has exactly one question.
     */
    public long problemId;
    public String problemName;
    public Long qotdQuestionId;

    public JsBridge jsBridge;
    public TestProgress progress;
    /**
     * Keeps showResults from submitting twice while a request is pending; the results onError
     * callback clears it so the user can try again.
     */
    public boolean resultsSubmitted = false;
    public ProgressController progressController;
    /**
     * Set when an answer leaves no next question and the test goes straight to showResults.
     */
    public boolean finishRequested;

    private boolean isQotd() { return qotdQuestionId != null; }

    public void nextQuestionClick(View target) {
        if (progress != null) {
            // The analytics event reads getCurrentIndex after getNextQuestion has already been
            // called.
            if (progress.getNextQuestion() != null) {
                analyticsTracker.track(new AnalyticsEvent.Builder()
                        .setCategory(analyticsScreen)
                        .setAction(AnalyticsEvent.EventAction.Selected)
                        .setTarget(AnalyticsEvent.EventTarget.NextQuestion)
                        .addParam(AnalyticsEvent.EventParam.TestId, problemId)
                        .addParam(AnalyticsEvent.EventParam.TestName, problemName)
                        .addParam(AnalyticsEvent.EventParam.QuestionTime, getQuestionTime())
                        .addParam(AnalyticsEvent.EventParam.QuestionIndex, progress.getCurrentIndex())
                        .build()
                );
            }
            // Analytics is sent only when getNextQuestion returns a question. The current question
            // is reloaded either way, and its card arrives later through onCardLoaded.
            loadCurrentQuestion();
        }
    }

    /**
     * Works like nextQuestionClick for the previous button: getPreviousQuestion decides whether
     * analytics is sent, and the current question is reloaded in every case.
     */
    public void prevQuestionClick(View target) {
        if (progress != null) {
            if (progress.getPreviousQuestion() != null) {
                analyticsTracker.track(new AnalyticsEvent.Builder()
                        .setCategory(analyticsScreen)
                        .setAction(AnalyticsEvent.EventAction.Selected)
                        .setTarget(AnalyticsEvent.EventTarget.PreviousQuestion)
                        .addParam(AnalyticsEvent.EventParam.TestId, problemId)
                        .addParam(AnalyticsEvent.EventParam.TestName, problemName)
                        .addParam(AnalyticsEvent.EventParam.QuestionTime, getQuestionTime())
                        .addParam(AnalyticsEvent.EventParam.QuestionIndex, progress.getCurrentIndex())
                        .build()
                );
            }
            loadCurrentQuestion();
        }
    }

    /**
     * With no answers, shows an alert and sends nothing; dismissing the alert resumes the timer.
     * Otherwise, once per submission attempt, it records completion, stops the timer, awards
     * points and posts the answers.
     */
    public void showResults(View target) {
        if (progress != null) {
            if (progress.getAnsweredCount() == 0) {
                AlertHelper.showAlert(
                        getActivity(),
                        getString(R.string.dialog_no_questions),
                        getString(R.string.message_no_results_to_display),
                        false,
                        new Runnable() {
                            @Override public void run() {
                                resumeProgress();
                            }
                        }
                );
            } else if (!resultsSubmitted) {
                // Set before anything is posted, so a second tap, or the last-answer path through
                // onAnswerSelectedJs, cannot start another submission while this one runs.
                resultsSubmitted = true;
                analyticsTracker.track(new AnalyticsEvent.Builder()
                        .setCategory(analyticsScreen)
                        .setAction(AnalyticsEvent.EventAction.CompletedTest)
                        .addParam(AnalyticsEvent.EventParam.TestId, problemId)
                        .addParam(AnalyticsEvent.EventParam.TestName, problemName)
                        .addParam(AnalyticsEvent.EventParam.TestTime, getTotalTime())
                        .addParam(AnalyticsEvent.EventParam.QuestionCount, progress.getQuestionCount())
                        .addParam(AnalyticsEvent.EventParam.QuestionsAnswered, progress.getAnsweredCount())
                        .build()
                );
                // The timer is stopped before points are counted and results posted, so the test
                // time no longer grows once the user asks for results.
                progress.stop();

                // Points: question of the day gives 20; a diagnostic test with every question
                // answered, or any test of 35 or more questions, gives 100; a practice test with
                // at least 80% answered gives 50. Example: 40 questions gives 100 however many are
                // answered; a 10-question practice test with 8 answered gives 8/10 = 0.8, so 50.
                if (isQotd()) {
                    LearningToolsApplication.addPoints(20);
                } else if ((isDiagnosticTest() && progress.getAnsweredCount() == progress.getQuestionCount()) || progress.getQuestionCount() >= 35) {
                    LearningToolsApplication.addPoints(100);
                } else if (isPracticeTest() && (float)progress.getAnsweredCount() / progress.getQuestionCount() >= 0.8f) {
                    LearningToolsApplication.addPoints(50);
                }

                // A VTActivity host holds the post until the device is online; any other host
                // posts at once.
                if (getActivity() instanceof VTActivity) {
                    ((VTActivity)getActivity()).runWhenOnline(new Runnable() {
                        @Override public void run() {
                            postTestResults();
                        }
                    });
                } else {
                    postTestResults();
                }
            }
        }
    }

    /**
     * Read from the fragment arguments; false when there are no arguments or the flag is missing.
     * isPracticeTest below works the same way.
     */
    private boolean isDiagnosticTest() {
        return this.getArguments() != null && this.getArguments().getBoolean("fromDiagnostic", false);
    }

    private boolean isPracticeTest() {
        return this.getArguments() != null && this.getArguments().getBoolean("fromPractice", false);
    }

    /**
     * Null-safe, because progress is null before the statuses arrive and after teardown; called
     * from onResume and from alert dismissals.
     */
    public void resumeProgress() {
        if (progress != null) {
            progress.resume();
        }
    }

    /**
     * Called from onPause so the test timer does not run while the fragment is hidden.
     */
    public void pauseProgress() {
        if (progress != null) {
            progress.pause();
        }
    }

    /**
     * Shows one of three states: no progress (init-failure message), a progress whose current
     * question has no item (no-questions message), or the question view with its controls.
     */
    private void updateUI() {
        if (progress != null) {
            if ((progress.getCurrentQuestion() != null ? progress.getCurrentQuestion().getItem() : null) != null) {
                emptyPractice.setVisibility(View.GONE);
                questionContainer.setVisibility(View.VISIBLE);
                // The progress strip is hidden in question-of-the-day mode, which has only one
                // question.
                testProgressView.setVisibility(isQotd() ? View.GONE : View.VISIBLE);

                updateWebView(progress.getCurrentQuestion());

                percentCompleteView.setMaxValue(progress.getQuestionCount());
                // The index is zero-based and the display one-based: index 0 of 10 questions shows
                // 1 of 10.
                percentCompleteView.setCurrentValue(progress.getCurrentIndex() + 1);
                questionCount.setText(getString(R.string.message_test_progress, progress.getQuestionCount(), progress.getQuestionCount()));

                // When finished, the progress bar and next button give way to the results button
                // and the count text.
                if (progress.isFinished()) {
                    percentCompleteView.setVisibility(View.GONE);
                    showResults.setVisibility(View.VISIBLE);
                    questionCount.setVisibility(View.VISIBLE);
                    nextQuestion.setVisibility(View.GONE);
                } else {
                    percentCompleteView.setVisibility(View.VISIBLE);
                    questionCount.setVisibility(View.GONE);
                    showResults.setVisibility(View.GONE);
                    nextQuestion.setVisibility(View.VISIBLE);
                }
                // INVISIBLE keeps the button's space in the layout on the first question, unlike
                // GONE.
                prevQuestion.setVisibility(progress.isFirstQuestion() ? View.INVISIBLE : View.VISIBLE);
            } else {
                emptyPractice.setVisibility(View.VISIBLE);
                questionContainer.setVisibility(View.GONE);
                emptyPractice.setText(R.string.test_no_questions);
            }
        } else {
            emptyPractice.setVisibility(View.VISIBLE);
            questionContainer.setVisibility(View.GONE);
            emptyPractice.setText(R.string.test_failed_to_init_progress);
        }
    }

    /**
     * Builds the page from the question's item and card and shows a loading dialog; onPageLoaded
     * hides it when the page reports through the bridge.
     */
    private void updateWebView(TestProgress.QuestionState questionState) {
        String html = QuestionHtmlBuilder.build(getContext(), questionState.getItem(), questionState.getCard());
        showProgressDialog(R.string.progress_loading_question); //hide on onPageLoaded

        // A doctype is put in front of the built HTML, and the base URL from UrlHelper lets
        // relative paths in the HTML resolve against it.
        webView.loadDataWithBaseURL(UrlHelper.getBaseUrl("https://www.studyapp.example"), "<!DOCTYPE html>" + html, "text/html", "utf-8", null);
    }

    private void loadCurrentQuestion() {
        // The load is asynchronous. The card comes back through onCardLoaded, which is what
        // redraws the UI.
        TestProgress.QuestionState questionState = progress.getCurrentQuestion();
        // With no current question or no status, nothing is requested, so onCardLoaded does not
        // fire and the screen is not redrawn from here.
        ProblemStatus status = questionState == null ? null : questionState.getStatus();
        if (status != null) {
            problemRepository.loadQuestion(status.getQuestionId(), true);
        }
    }

    /**
     * Stops the timer and detaches this fragment; afterwards every progress-based method does
     * nothing because of its null check.
     */
    public void terminateProgress() {
        if (progress != null) {
            progress.stop();
            progress.removeListener(this);
            progress = null;
        }
    }

    /**
     * Question of the day builds its single status locally and starts at once. Otherwise
     * loadProblem is asynchronous, and its statuses come back through onStatusesLoaded into
     * initializeProgressFinish.
     */
    private void initializeProgressStart() {
        if (isQotd()) {
            List<ProblemStatus> statuses = new ArrayList<>(1);
            ProblemStatus status = new ProblemStatus();
            status.setProblemId(problemId);
            status.setQuestionId(qotdQuestionId);
            statuses.add(status);

            initializeProgressFinish(statuses);
        } else {
            problemRepository.loadProblem(problemId);
        }
    }

    private void initializeProgressFinish(List<ProblemStatus> statuses) {
        // Any earlier progress is detached and stopped first, so its ticks no longer reach this
        // fragment once it is replaced.
        if (progress != null) {
            progress.removeListener(this);
            progress.stop();
            progress = null;
        }

        // An empty list is only logged; the test is still built from it.
        if (statuses.size() < 1) {
            Log2.warn("Practice test with no questions warning.  ProblemId %d", problemId);
        }

        // Listener, start, then load, in that order: ticks reach onTick from the start, and the
        // first question's card arrives through onCardLoaded.
        progress = new TestProgress(statuses);
        progress.addListener(this);
        progress.start();

        loadCurrentQuestion();
    }

    /**
     * Opens the results screen with the respondent id and the title name taken from the arguments;
     * nothing happens if the host is not a Navigator.
     */
    private void launchResultsViewActivity(long respondentId) {
        Bundle bundle = new Bundle();
        bundle.putLong("problemRespondentId", respondentId);
        bundle.putString("titleSvgName", getArguments().getString("titleSvgName"));
        if (getActivity() instanceof Navigator) {
            ((Navigator)getActivity()).navigateTo(Navigator.Destination.TestResults, bundle);
        }
    }

    /**
     * The dialog shown here is hidden by the results listener on success or on error.
     */
    private void postTestResults() {
        showProgressDialog(R.string.progress_posting_test_results);
        testResultsRepository.submitResults(problemId, isQotd(), false, progress.getAnswers());
    }

    public long getProblemId() {
        return problemId;
    }

    public String getAnalyticsProblemName() {
        return problemName;
    }

    /**
     * JavaScript must be on for the question page to call back through the bridge, which the page
     * reaches under the name "Android". Page console output is sent to the app log.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log2.info("%s console: %s", LogHelper.getTag(), consoleMessage.message());
                // Returning true marks the console message as handled.
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from opening any URL the page navigates to, so
                // the question page stays loaded.
                return true;
            }
        });

        jsBridge = new JsBridge(getContext());
        webView.addJavascriptInterface(jsBridge, "Android");
    }

    @Override
    public void onAnswerSelectedJs(final int value) {
        Log2.info("Answer selected: %s", value);

        // Skipped when the fragment has no activity or the activity is destroyed, so late page
        // events after teardown are dropped.
        if (getActivity() != null && !VTActivity.isActivityDestroyed(getActivity())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progress != null) {
                        TestProgress.QuestionState question = progress.getCurrentQuestion();
                        if (question != null) {
                            question.selectAnswer(value);
                            if (progress != null && progress.getCurrentQuestion() != null && progress.getCurrentQuestion().getCard() != null) {
                                analyticsTracker.track(new AnalyticsEvent.Builder()
                                        .setCategory(analyticsScreen)
                                        .setAction(AnalyticsEvent.EventAction.Selected)
                                        .setTarget(AnalyticsEvent.EventTarget.Answer)
                                        .addParam(AnalyticsEvent.EventParam.TestId, problemId)
                                        .addParam(AnalyticsEvent.EventParam.TestName, problemName)
                                        .addParam(AnalyticsEvent.EventParam.QuestionIndex, progress.getCurrentIndex())
                                        .addParam(AnalyticsEvent.EventParam.QuestionTime, getQuestionTime())
                                        .addParam(AnalyticsEvent.EventParam.Answer, progress.getCurrentQuestion().getCard().getAnswer())
                                        .build()
                                );
                            }
                        }
                        // getNextQuestion returning null here is the end-of-test check that sends
                        // the user to the results.
                        if (progress.getNextQuestion() == null) {
                            finishRequested = true;
                            showResults(showResults);
                        }
                        loadCurrentQuestion();
                    }
                }
            });
        }
    }

    @Override
    public void onTick(boolean finished, long totalTime, long questionTime) {
        if (finished) {
            // The last tick of a finished test marks the controller stopped before its times are
            // updated.
            progressController.setStopped(true);
        }

        progressController.updateTimes(totalTime, questionTime);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log2.info("%s onCreateView", LogHelper.getTag());

        View root = inflater.inflate(R.layout.fragment_practice_test, container, false);
        // Binding must come before initWebView and every view access, and injection must come
        // before the repositories are used below.
        ButterKnife.bind(this, root);
        //noinspection ConstantConditions
        LearningToolsApplication.getInstance().getAppComponent().plus(new ActivityModule(getActivity())).inject(this);

        // A QuestionDayActivity host shares its active controller; any other host gets a new one,
        // with the activity cast to VTActivity.
        if (getActivity() instanceof QuestionDayActivity) {
            progressController = ((QuestionDayActivity)getActivity()).getActiveProgressController();
        } else {
            //noinspection ConstantConditions
            progressController = new ProgressController((VTActivity)getActivity());
        }

        Flashcard problem = null;

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("analyticsScreen")) {
                analyticsScreen = (AnalyticsEvent.EventCategory)args.getSerializable("analyticsScreen");
            }
            if (args.containsKey("analyticsListScreen")) {
                analyticsListScreen = (AnalyticsEvent.EventCategory)args.getSerializable("analyticsListScreen");
            } else {
                analyticsListScreen = analyticsScreen;
            }

            problemId = args.getLong("problemId", -1);
            if (args.containsKey("problemQuestionIdQotd")) {
                qotdQuestionId = args.getLong("problemQuestionIdQotd");
            } else {
                qotdQuestionId = null;
            }

            // The problem may be null. For analytics its name then becomes "<null>", while the
            // controller is given null.
            problem = problemRepository.getProblem(problemId);
            String problemName = problem != null ? problem.getName() : null;

            // In question-of-the-day mode the controller switches to its qotd mode only while the
            // subject selector is showing, and no problem name is set.
            if (isQotd()) {
                if (getActivity() instanceof QuestionDayActivity &&
                        ((QuestionDayActivity)getActivity()).isSubjectSelectorShowing()) {
                    progressController.setQotdMode(true);
                }
            } else {
                progressController.setProblemName(problemName);
            }

            progressController.setTitleSvgName(args.getString("titleSvgName"));

            boolean isRetake = args.getBoolean("isRetake", false);

            this.problemName = problem != null ? problem.getName() : "<null>";

            analyticsTracker.track(new AnalyticsEvent.Builder()
                    .setCategory(analyticsListScreen)
                    .setAction(AnalyticsEvent.EventAction.Selected)
                    .setTarget(isRetake ? AnalyticsEvent.EventTarget.Retake : AnalyticsEvent.EventTarget.Test)
                    .addParam(AnalyticsEvent.EventParam.TestId, problemId)
                    .addParam(AnalyticsEvent.EventParam.TestName, this.problemName)
                    .build()
            );
        } else {
            Log2.error("No arguments passed to PracticeTestFragment");
        }

        initWebView();
        // initWebView creates jsBridge, so it must run before the listener is added.
        jsBridge.addListener(this);

        // On success the result goes out on the event bus and the results screen opens. On error
        // the submitted flag is cleared and an alert is shown whose dismissal resumes the timer.
        testResultsListener = new TestResultsRepository.Listener() {
            @Override
            public void onResultSubmitted(final TestResult result, List<TestAnswer> answers) {
                eventBusHelper.post(new ResultsEvent(result));
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            if (getActivity() != null && !VTActivity.isActivityDestroyed(getActivity())) {
                                hideProgressDialog();
                                Log2.info("Got test results back!");

                                launchResultsViewActivity(result.getRespondentId());
                            }
                        }
                    });
                }
            }
            @Override public void onResultsLoaded(List<TestResult> results) {}

            @Override
            public void onError(final String error) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            if (getActivity() != null && !VTActivity.isActivityDestroyed(getActivity())) {
                                Log2.error("test result error: %s", error);
                                hideProgressDialog();
                                // Cleared so the next showResults tap can submit again.
                                resultsSubmitted = false;
                                AlertHelper.showAlert(
                                        getActivity(),
                                        getString(R.string.title_activity_practice_test),
                                        error,
                                        false,
                                        new Runnable() {
                                            @Override public void run() {
                                                resumeProgress();
                                            }
                                        }
                                );
                            }
                        }
                    });
                }
            }
        };

        testResultsRepository.addListener(testResultsListener);

        // A finished sync starts the test; a sync error or an unauthorized reply only replaces the
        // empty-state text and hides the dialog.
        syncListener = new SyncRepository.Listener<Flashcard>() {
            @Override
            public void onSyncComplete(final Flashcard flashcard) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            Log2.info("%s sync complete", LogHelper.getTag());
                            hideProgressDialog();

                            initializeTest();
                        }
                    });
                }
            }

            @Override
            public void onSyncError(final Flashcard flashcard, final String error) {
                Log2.error("problemDataSyncError: %s", error);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            hideProgressDialog();
                            emptyPractice.setText(error);
                        }
                    });
                }
            }

            @Override
            public void onUnauthorized() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            hideProgressDialog();
                            emptyPractice.setText("User unauthorized");
                        }
                    });
                }
            }

            @Override
            public void onSyncProgress(int progress) {}
        };

        syncRepository.addListener(syncListener);

        // Both callbacks hop to the UI thread, because they change progress and views.
        problemListener = new ProblemRepository.Listener() {
            @Override
            public void onCardLoaded(final Card card) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            if (progress != null) {
                                TestProgress.QuestionState questionState = progress.getCurrentQuestion();
                                // A null card is not stored, but the screen is still redrawn.
                                if (questionState != null && card != null) {
                                    questionState.setCard(card);
                                }

                                updateUI();
                            }
                        }
                    });
                }
            }

            @Override
            public void onStatusesLoaded(final List<ProblemStatus> statuses) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            initializeProgressFinish(statuses);
                        }
                    });
                }
            }
        };

        problemRepository.addListener(problemListener);

        syncRepository.prepare(syncOwner, problem);
        // With a sync due, the test starts only from onSyncComplete; otherwise it starts right
        // away.
        if (syncRepository.isSyncRequired(60 * 60)) {
            Log2.info("%s sync required, showing loading dialog", LogHelper.getTag());
            showProgressDialog(R.string.progress_loading);
            syncRepository.sync();
        } else {
            Log2.info("%s no sync, init test", LogHelper.getTag());
            initializeTest();
        }

        return root;
    }

    /**
     * The listeners are kept in fields so onDestroyView can remove the same instances it added.
     */
    public SyncRepository.Listener<Flashcard> syncListener;
    public TestResultsRepository.Listener testResultsListener;
    public ProblemRepository.Listener problemListener;

    @Override
    public void onResume() {
        super.onResume();

        // The timer resumes only while a user is signed in.
        if (Session.getCurrentUser() != null) {
            resumeProgress();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        pauseProgress();
    }

    @Override
    public void onDestroyView() {
        if (progress != null) {
            progress.removeListener(this);
            progress.stop();
            progress = null;
        }

        jsBridge.removeListener(this);

        syncRepository.removeListener(syncListener);
        testResultsRepository.removeListener(testResultsListener);
        problemRepository.removeListener(problemListener);

        super.onDestroyView();
    }

    /**
     * One entry point is used both when no sync is needed and after a sync completes.
     */
    private void initializeTest() {
        initializeProgressStart();
    }

    @Override
    public void onPageLoaded() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    Log2.info("onPageLoaded");
                    hideProgressDialog();
                }
            });
        }
    }

    /**
     * Returns 0 when there is no controller; getTotalTime below works the same way.
     */
    public long getQuestionTime() {
        return progressController == null ? 0 : progressController.getQuestionTime();
    }

    public long getTotalTime() {
        return progressController == null ? 0 : progressController.getTotalTime();
    }

    /**
     * Posted on the event bus once results are submitted; the constructor stores nothing from the
     * result.
     */
    public class ResultsEvent extends BaseEvent {
        public ResultsEvent(TestResult result) {

        }
    }
}
