/*
 * Developer screen whose buttons flip process-wide debug switches, reset stored prompt and rating
 * state, and fire test notifications, log messages and a crash. Other buttons open screens with
 * data from a sync. Each toggle handler changes its setting and then refreshes the matching button
 * label. The screenshot-data button starts a chain: the subject repository's listener gets a
 * subject, which is stored in preferences and then data-synced, and screenshot flashcards, which
 * go to a second syncer whose completion stores the flashcard id and name. The practice-test, list
 * and results buttons later read those stored values. Listeners are added in onCreate and removed
 * in onDestroy.
 */
package com.obvono.learningtools.activity;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;

import javax.inject.Inject;

import unnamed.ActivityModule;
import unnamed.AlertHelper;
import unnamed.AnalyticsEvent;
import unnamed.Flashcard;
import unnamed.Log2;
import unnamed.NetworkSettings;
import unnamed.ProblemSubject;
import unnamed.ProblemSubjectListener;
import unnamed.QuestionOfTheDayManager;
import unnamed.Session;
import unnamed.SubjectRepository;
import unnamed.SyncRepository;
import unnamed.SyncRequest;
import unnamed.TestResultsRepository;
import unnamed.UserPreferences;

public class DebugActivity extends VTActivity {

    @Inject
    public UserPreferences userPreferences;

    /**
     * Subject repository: it runs the first sync step, reports subjects and screenshot flashcards
     * to problemSubjectListener, saves synced subjects and selects a subject by id.
     */
    @Inject
    public SubjectRepository problemSubjectSyncManager;
    @Inject
    public TestResultsRepository practiceTestResultsProvider;

    @Inject
    public SyncRepository<ProblemSubject> problemSubjectSyncer;
    @Inject
    public SyncRepository<Flashcard> screenshotSyncer;

    /**
     * One request object per syncer, reused on every run and filled by prepare() just before each
     * sync() call.
     */
    public final SyncRequest problemSubjectSyncRequest = new SyncRequest();
    public final SyncRequest screenshotSyncRequest = new SyncRequest();

    /**
     * Held in fields so that unregisterSyncListeners removes the same instances that
     * registerSyncListeners added.
     */
    public SubjectRepository.Listener problemSubjectListener;
    public SyncRepository.Listener<ProblemSubject> problemSubjectSyncCallback;
    public SyncRepository.Listener<Flashcard> screenshotSyncCallback;

    /**
     * Most recent toast. It is passed back into AlertHelper.showToast on each notice and replaced
     * by the toast that call returns.
     */
    public Toast toast;

    /**
     * Assigned by DebugActivity_ViewBinding during ButterKnife.bind. Each button's text shows the
     * current value of the setting it toggles.
     */
    public Button raiseUnauthorized;
    public Button toggleTimeOut;
    public Button toggleSyncUserFlashcardsAlways;
    public Button toggleMathRenderer;
    public Button toggleQotdNotifyEveryMinute;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(AnalyticsEvent.EventCategory.Debug);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        // Binding must come before the label updates at the end of onCreate, which call setText on
        // these buttons.
        ButterKnife.bind(this);

        // Injection fills the repositories and preferences, so it must run before
        // registerSyncListeners and updateQotdNotifyLabel, which both use them.
        LearningToolsApplication.getInstance().getAppComponent()
            .plus(new ActivityModule(this))
            .inject(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        registerSyncListeners();

        updateRaiseUnauthorizedLabel();
        updateTimeoutLabel();
        updateSyncFlashcardsLabel();
        updateMathRendererLabel();
        updateQotdNotifyLabel();
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before teardown so that sync callbacks arriving later do not reach
        // this finished activity.
        unregisterSyncListeners();
        super.onDestroy();
    }

    public final void registerSyncListeners() {
        problemSubjectListener = new ProblemSubjectListener() {
            @Override
            public void onScreenshotSynced(final Flashcard flashcard) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        screenshotSyncer.prepare(screenshotSyncRequest, flashcard);
                        screenshotSyncer.sync();
                    }
                });

            }

            @Override
            public void onProblemSubjectSynced(final ProblemSubject problemSubject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        userPreferences.setProblemSubjectName(problemSubject.getName());
                        userPreferences.setProblemSubjectId(problemSubject.getId());

                        showProgress(R.string.progress_sync_subject);

                        problemSubjectSyncer.prepare(problemSubjectSyncRequest, problemSubject);
                        problemSubjectSyncer.sync();
                    }
                });
            }

            @Override
            public void onError(String message) {
                // showDialog posts to the UI thread itself, so no wrapper is needed here.
                showDialog(message);
            }
        };
        problemSubjectSyncManager.addListener(problemSubjectListener);

        problemSubjectSyncCallback = new SyncRepository.Listener<ProblemSubject>() {
            @Override
            public void onSyncComplete(ProblemSubject problemSubject) {
                problemSubjectSyncManager.saveProblemSubject(problemSubject);
            }

            @Override
            public void onSyncProgress(int percent) {
            }

            @Override
            public void onSyncError(ProblemSubject problemSubject, String message) {
                showDialog(message);
            }

            @Override
            public void onUnauthorized() {
                showDialog("Unauthorized [during problem subject data sync]");
            }
        };
        problemSubjectSyncer.addListener(problemSubjectSyncCallback);

        screenshotSyncCallback = new SyncRepository.Listener<Flashcard>() {
            @Override
            public void onSyncComplete(Flashcard flashcard) {
                userPreferences.setScreenshotSyncName(flashcard.getName());
                userPreferences.setScreenshotSyncId(flashcard.getId());

                showDialog("screenshot data sync successful");
            }

            @Override
            public void onSyncProgress(int percent) {
            }

            @Override
            public void onSyncError(Flashcard flashcard, String message) {
                showDialog(message);
            }

            @Override
            public void onUnauthorized() {
                showDialog("Unauthorized [during problem data sync]");
            }
        };
        screenshotSyncer.addListener(screenshotSyncCallback);
    }

    /**
     * Needs all three listener fields to be set, which registerSyncListeners in onCreate does.
     */
    public final void unregisterSyncListeners() {
        screenshotSyncer.removeListener(screenshotSyncCallback);
        problemSubjectSyncer.removeListener(problemSubjectSyncCallback);
        problemSubjectSyncManager.removeListener(problemSubjectListener);
    }

    public final void updateRaiseUnauthorizedLabel() {
        // The yes or no string reflects the static NetworkSettings.unauthorized flag, which
        // onRaiseClicked flips.
        raiseUnauthorized.setText(getString(R.string.debug_button_raise_unauth, getString(NetworkSettings.unauthorized ? R.string.debug_yes : R.string.debug_no)));
    }

    public final void updateTimeoutLabel() {
        toggleTimeOut.setText(getString(R.string.debug_button_toggle_timeout, NetworkSettings.getTimeout()));
    }

    public final void updateMathRendererLabel() {
        // Shows "MathJax" when the application's useMathJax flag is true, otherwise "KaTeX".
        toggleMathRenderer.setText(getString(R.string.debug_button_toggle_math_renderer, (LearningToolsApplication.getInstance().useMathJax ? "MathJax" : "KaTeX")));
    }

    public final void updateQotdNotifyLabel() {
        toggleQotdNotifyEveryMinute.setText(getString(R.string.debug_button_toggle_qotd_notify_every_minute, (userPreferences.isQotdNotifyEnabled() ? "On" : "Off")));
    }

    public final void updateSyncFlashcardsLabel() {
        toggleSyncUserFlashcardsAlways.setText(getString(R.string.debug_button_toggle_sync_user_fc_always, getString((LearningToolsApplication.isSyncUserFlashcardsAlways() ? R.string.debug_yes : R.string.debug_no))));
    }

    public void onRaiseClicked() {
        toast = AlertHelper.showToast(toast, this, "Unauth toggled", Toast.LENGTH_SHORT);
        NetworkSettings.unauthorized = !NetworkSettings.unauthorized;
        updateRaiseUnauthorizedLabel();
    }

    public void onToggleTimeoutClicked() {
        // Alternates between two values. 20000 becomes 6 * 1000 = 6000, and 6000 or any other
        // value becomes 20000.
        NetworkSettings.setTimeout(NetworkSettings.getTimeout() == 20000 ? 6 * 1000 : 20000);
        updateTimeoutLabel();
    }

    public void onToggleSyncUserFlashcardsAlwaysButtonClicked() {
        LearningToolsApplication.setSyncUserFlashcardsAlways(!LearningToolsApplication.isSyncUserFlashcardsAlways());
        updateSyncFlashcardsLabel();
    }

    public void onToggleMathRenderer() {
        LearningToolsApplication.getInstance().useMathJax = !LearningToolsApplication.getInstance().useMathJax;
        updateMathRendererLabel();
    }

    public void onToggleQotdNotifyEveryMinute() {
        userPreferences.setQotdNotifyEnabled(!(userPreferences.isQotdNotifyEnabled()));
        // Reschedules after the preference is written, so scheduling sees the new enabled value.
        UserPreferences.scheduleQotdNotification(userPreferences, LearningToolsApplication.getInstance().getQotdManager());
        updateQotdNotifyLabel();
    }

    /**
     * Resets the current user's rate-us state. Both prompt times become now, both counts become
     * zero, and the opted-out and rated flags are cleared.
     */
    public void onClearRateUsOptOutClicked() {
        long userId = Session.getCurrentUserId();
        long promptTime = System.currentTimeMillis();

        userPreferences.setRateUsPromptTime(userId, promptTime);
        userPreferences.setRateUsLastPromptTime(userId, promptTime);
        userPreferences.setRateUsPromptCount(userId, 0);
        userPreferences.setRateUsDismissCount(userId, 0);
        userPreferences.setRateUsOptedOut(userId, false);
        userPreferences.setRateUsRated(userId, false);
    }

    public void onLaunchRecommendClicked() {
        Intent intent = new Intent(this, RecommendActivity.class);
        startActivity(intent);
    }

    public void onCrashClicked() {
        toast = AlertHelper.showToast(toast, this, "Forced crash", Toast.LENGTH_SHORT);
        // Left uncaught on purpose, so this click crashes the app. The toast is requested just
        // before the throw.
        throw new RuntimeException(getString(R.string.debug_thrown_exception));
    }

    public void onViewLogClicked(View view) {
        // The new screen scales up from the clicked button's bounds, from (0,0) to its width and
        // height.
        ActivityOptions options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
        startActivity(new Intent(this, DebugLogViewerActivity.class), options.toBundle());
    }

    public void onForceUsageCount() {
        toast = AlertHelper.showToast(toast, this, "Usage count set to 9000", Toast.LENGTH_SHORT);
        LearningToolsApplication.setUsageCount(9000);
    }

    public void onResetRatedClicked() {
        toast = AlertHelper.showToast(toast, this, "Rated Reset", Toast.LENGTH_SHORT);
        // Removes only the UserRating key from the private LAPPUserPrefs file. apply() writes to
        // disk asynchronously.
        SharedPreferences prefs = getSharedPreferences("LAPPUserPrefs", MODE_PRIVATE);
        SharedPreferences.Editor spe = prefs.edit();
        spe.remove("UserRating");
        spe.apply();
    }

    public void onResetUpgradeClicked() {
        toast = AlertHelper.showToast(toast, this, "Ask to Upgrade reset", Toast.LENGTH_SHORT);
        // Clears the static flag that CreateAccountActivity sets to true in onCreate.
        LearningToolsApplication.askedToUpgrade = false;
    }

    public void onResetLastProblemSubjectClicked() {
        toast = AlertHelper.showToast(toast, this, "Problem subject reset", Toast.LENGTH_SHORT);
        problemSubjectSyncManager.selectSubject(0L);
    }

    public void onResetHasShownQotdPrompt() {
        toast = AlertHelper.showToast(toast, this, "QotD reset", Toast.LENGTH_SHORT);
        userPreferences.setHasShownQotdPrompt(false);
    }

    public void onTriggerQotdNotification() {
        QuestionOfTheDayManager qotdManager = LearningToolsApplication.getInstance().getQotdManager();
        qotdManager.showNotification();
    }

    public void onSendWarningClicked() {
        toast = AlertHelper.showToast(toast, this, "Debug warning sent", Toast.LENGTH_SHORT);
        Log2.warn("Debug force warning send");
    }

    public void onSendErrorClicked() {
        toast = AlertHelper.showToast(toast, this, "Debug error sent", Toast.LENGTH_SHORT);
        Log2.error("Debug force error send");
    }

    public void onScreenshotSyncData() {
        // Starts the chain wired in registerSyncListeners. The progress dialog shown here is
        // dismissed by the first showDialog call, from an error or a completed screenshot sync.
        showProgress(R.string.progress_loading);
        problemSubjectSyncManager.sync();
    }

    public void onScreenshotPracticeTestListClicked() {
        // Uses the subject id stored by onProblemSubjectSynced, so the screenshot sync should have
        // run first.
        startPracticeTestList(userPreferences.getProblemSubjectId());
    }

    public void onScreenshotPracticeTestClicked() {
        startPracticeTest(userPreferences.getScreenshotSyncId(), userPreferences.getScreenshotSyncName());
    }

    public void onScreenshotResultsClicked() {
        // Looks up the current user's result for the stored screenshot flashcard id and opens that
        // result screen.
        long respondentId = practiceTestResultsProvider.getResultId(Session.getCurrentUserId(), userPreferences.getScreenshotSyncId());
        startResultsView(respondentId);
    }

    public void onClearMRUClicked() {
        toast = AlertHelper.showToast(toast, this, "MRU cleared", Toast.LENGTH_SHORT);
        LearningToolsApplication.clearMru();
    }

    /** Shows an alert dialog with the given message */
    public final void showDialog(final String message){
        // The work is posted to the UI thread, so any sync callback thread can call this. Any open
        // progress dialog is dismissed before the non-cancelable alert appears.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                AlertHelper.showAlert(DebugActivity.this, getString(R.string.title_activity_debug), message, false);
            }
        });
    }

    /**
     * Packs the respondent id with a fixed title image name and a retake flag set to true.
     */
    public final void startResultsView(long respondentId) {
        Intent resultsViewIntent = new Intent(this, ResultsViewActivity.class);
        Bundle extras = new Bundle();
        extras.putLong("problemRespondentId", respondentId);
        extras.putString("titleSvgName", "practice_tests.svg");
        extras.putBoolean("showRetake", true);
        resultsViewIntent.putExtras(extras);
        startActivity(resultsViewIntent);
    }

    /**
     * Marks the launch as coming from practice and passes the list and test analytics categories
     * along with the flashcard id and name.
     */
    public final void startPracticeTest(long problemId, String problemName) {
        Intent practiceTestIntent = new Intent(this, PracticeTestActivity.class);
        Bundle extras = new Bundle();
        extras.putLong("problemId", problemId);
        extras.putString("problemName", problemName);
        extras.putBoolean("fromPractice", true);
        extras.putString("titleSvgName", "practice_tests.svg");
        extras.putSerializable("analyticsListScreen", AnalyticsEvent.EventCategory.PracticeTestList);
        extras.putSerializable("analyticsScreen", AnalyticsEvent.EventCategory.PracticeTest);
        practiceTestIntent.putExtras(extras);
        startActivity(practiceTestIntent);
    }

    public final void startPracticeTestList(long problemSubjectId) {
        Intent practiceTestListIntent = new Intent(this, PracticeTestListDrawerActivity.class);
        practiceTestListIntent.putExtra("problemSubjectId", problemSubjectId);
        startActivity(practiceTestListIntent);
    }

}
