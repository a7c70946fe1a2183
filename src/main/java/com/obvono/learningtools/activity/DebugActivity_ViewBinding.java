/*
 * Wires DebugActivity to its layout. Each of 22 views is looked up by id and given a debounced
 * click listener that calls one handler on the activity. The first five lookups are also cast to
 * Button and stored in the activity's fields, so that its label updates can write to them. Every
 * view reference is kept here, so that unbind can detach all listeners and clear those five
 * activity fields.
 */
package com.obvono.learningtools.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import com.obvono.learningtools.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DebugActivity_ViewBinding implements Unbinder {

    /**
     * Null once unbind has run. It doubles as the marker that the bindings were cleared.
     */
    public DebugActivity target;

    /**
     * Each of these fields holds the view whose click listener unbind has to remove. The activity
     * keeps no reference to most of them.
     */
    public View raiseUnauthView;

    public View toggleTimeoutView;

    public View toggleSyncFlashcardsView;

    public View toggleMathRendererView;

    public View toggleQotdNotifyView;

    public View clearRateUsStateView;

    public View launchRecommendView;

    public View forceCrashView;

    public View viewLogView;

    public View forceUsageCountView;

    public View resetRatedView;

    public View resetAskUpgradeView;

    public View resetLastProblemSubjectView;

    public View resetHasShownQotdPromptView;

    public View triggerQotdNotificationView;

    public View sendWarningView;

    public View sendErrorView;

    public View screenshotSyncDataView;

    public View screenshotPracticeTestListView;

    public View screenshotPracticeTestView;

    public View screenshotResultsView;

    public View clearMruView;

    public DebugActivity_ViewBinding(final DebugActivity target, View source) {
        this.target = target;

        // One local is reused for every lookup. Each block copies it into its own field before the
        // next lookup overwrites it.
        View view;
        // findRequiredView throws if the id is absent from the layout. The description names the
        // field and handler that need it and is used only in that error message.
        view = Utils.findRequiredView(source, R.id.raise_unauth, "field 'raiseUnauthorized' and method 'onRaiseClicked'");
        // castView also checks that the view really is a Button and throws, with the given
        // description, if it is not.
        target.raiseUnauthorized = Utils.castView(view, R.id.raise_unauth, "field 'raiseUnauthorized'", Button.class);
        raiseUnauthView = view;
        // Debounced listener: rapid repeat taps are dropped, so one double tap does not flip a
        // toggle twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onRaiseClicked();
            }
        });
        // Timeout toggle. Its handler alternates the NetworkSettings value between 20000 and 6000
        // and then relabels this same button.
        view = Utils.findRequiredView(source, R.id.toggle_timeout, "field 'toggleTimeOut' and method 'onToggleTimeoutClicked'");
        target.toggleTimeOut = Utils.castView(view, R.id.toggle_timeout, "field 'toggleTimeOut'", Button.class);
        toggleTimeoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onToggleTimeoutClicked();
            }
        });
        // Toggles the application-wide sync-user-flashcards flag, and the label shows yes or no.
        view = Utils.findRequiredView(source, R.id.toggle_sync_user_fc_always, "field 'toggleSyncUserFlashcardsAlways' and method 'onToggleSyncUserFlashcardsAlwaysButtonClicked'");
        target.toggleSyncUserFlashcardsAlways = Utils.castView(view, R.id.toggle_sync_user_fc_always, "field 'toggleSyncUserFlashcardsAlways'", Button.class);
        toggleSyncFlashcardsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onToggleSyncUserFlashcardsAlwaysButtonClicked();
            }
        });
        // Switches the application's math renderer flag between the MathJax and KaTeX choices.
        view = Utils.findRequiredView(source, R.id.toggle_math_renderer, "field 'toggleMathRenderer' and method 'onToggleMathRenderer'");
        target.toggleMathRenderer = Utils.castView(view, R.id.toggle_math_renderer, "field 'toggleMathRenderer'", Button.class);
        toggleMathRendererView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onToggleMathRenderer();
            }
        });
        // Last of the five views that are also stored as Button fields on the activity. Its
        // handler flips the preference and reschedules the notification.
        view = Utils.findRequiredView(source, R.id.toggle_qotd_notify_every_minute, "field 'toggleQotdNotifyEveryMinute' and method 'onToggleQotdNotifyEveryMinute'");
        target.toggleQotdNotifyEveryMinute = Utils.castView(view, R.id.toggle_qotd_notify_every_minute, "field 'toggleQotdNotifyEveryMinute'", Button.class);
        toggleQotdNotifyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onToggleQotdNotifyEveryMinute();
            }
        });
        // From here on, views are only wired to handlers. This binding is the only holder of their
        // references.
        view = Utils.findRequiredView(source, R.id.btn_clear_rate_us_state, "method 'onClearRateUsOptOutClicked'");
        clearRateUsStateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClearRateUsOptOutClicked();
            }
        });
        // Opens RecommendActivity with no extras.
        view = Utils.findRequiredView(source, R.id.btn_launch_recommend, "method 'onLaunchRecommendClicked'");
        launchRecommendView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onLaunchRecommendClicked();
            }
        });
        // The handler throws inside doClick, so the exception escapes this listener and crashes
        // the app.
        view = Utils.findRequiredView(source, R.id.force_crash, "method 'onCrashClicked'");
        forceCrashView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCrashClicked();
            }
        });
        // Only this handler receives the clicked view. DebugActivity uses it as the origin of the
        // scale-up animation for the log viewer.
        view = Utils.findRequiredView(source, R.id.view_log, "method 'onViewLogClicked'");
        viewLogView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewLogClicked(clickedView);
            }
        });
        // Forces the application usage count to 9000.
        view = Utils.findRequiredView(source, R.id.force_usage_count, "method 'onForceUsageCount'");
        forceUsageCountView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onForceUsageCount();
            }
        });
        // Removes the stored user rating key.
        view = Utils.findRequiredView(source, R.id.reset_rated, "method 'onResetRatedClicked'");
        resetRatedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onResetRatedClicked();
            }
        });
        // Clears the static asked-to-upgrade flag.
        view = Utils.findRequiredView(source, R.id.reset_ask_upgrade, "method 'onResetUpgradeClicked'");
        resetAskUpgradeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onResetUpgradeClicked();
            }
        });
        // Selects subject id 0 in the subject repository.
        view = Utils.findRequiredView(source, R.id.reset_last_problem_subject, "method 'onResetLastProblemSubjectClicked'");
        resetLastProblemSubjectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onResetLastProblemSubjectClicked();
            }
        });
        // Clears the preference recording that the question-of-the-day prompt was shown.
        view = Utils.findRequiredView(source, R.id.reset_has_shown_qotd_prompt, "method 'onResetHasShownQotdPrompt'");
        resetHasShownQotdPromptView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onResetHasShownQotdPrompt();
            }
        });
        // Shows the question-of-the-day notification right away through the application's manager.
        view = Utils.findRequiredView(source, R.id.trigger_qotd_notification, "method 'onTriggerQotdNotification'");
        triggerQotdNotificationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onTriggerQotdNotification();
            }
        });
        // Logs a warning through Log2. The next block does the same at error level.
        view = Utils.findRequiredView(source, R.id.send_warning, "method 'onSendWarningClicked'");
        sendWarningView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSendWarningClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.send_error, "method 'onSendErrorClicked'");
        sendErrorView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSendErrorClicked();
            }
        });
        // Starts the sync chain that stores the subject and flashcard ids used by the next three
        // buttons.
        view = Utils.findRequiredView(source, R.id.screenshot_sync_data, "method 'onScreenshotSyncData'");
        screenshotSyncDataView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onScreenshotSyncData();
            }
        });
        // This button and the next two read ids that the sync chain writes to preferences.
        view = Utils.findRequiredView(source, R.id.screenshot_practice_test_list, "method 'onScreenshotPracticeTestListClicked'");
        screenshotPracticeTestListView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onScreenshotPracticeTestListClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.screenshot_practice_test, "method 'onScreenshotPracticeTestClicked'");
        screenshotPracticeTestView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onScreenshotPracticeTestClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.screenshot_results, "method 'onScreenshotResultsClicked'");
        screenshotResultsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onScreenshotResultsClicked();
            }
        });
        // Clears the application's MRU list and shows a toast.
        view = Utils.findRequiredView(source, R.id.clear_mru, "method 'onClearMRUClicked'");
        clearMruView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClearMRUClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // Copied to a local so the field can be nulled at once while the activity's button fields
        // can still be reached.
        DebugActivity target = this.target;
        // A second unbind throws here instead of dereferencing view fields that were already
        // nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the five Button fields were set on the activity, so only those are cleared there.
        target.raiseUnauthorized = null;
        target.toggleTimeOut = null;
        target.toggleSyncUserFlashcardsAlways = null;
        target.toggleMathRenderer = null;
        target.toggleQotdNotifyEveryMinute = null;

        // Removing each listener drops its reference to the activity before this binding releases
        // the view.
        raiseUnauthView.setOnClickListener(null);
        raiseUnauthView = null;
        toggleTimeoutView.setOnClickListener(null);
        toggleTimeoutView = null;
        toggleSyncFlashcardsView.setOnClickListener(null);
        toggleSyncFlashcardsView = null;
        toggleMathRendererView.setOnClickListener(null);
        toggleMathRendererView = null;
        toggleQotdNotifyView.setOnClickListener(null);
        toggleQotdNotifyView = null;
        clearRateUsStateView.setOnClickListener(null);
        clearRateUsStateView = null;
        launchRecommendView.setOnClickListener(null);
        launchRecommendView = null;
        forceCrashView.setOnClickListener(null);
        forceCrashView = null;
        viewLogView.setOnClickListener(null);
        viewLogView = null;
        forceUsageCountView.setOnClickListener(null);
        forceUsageCountView = null;
        resetRatedView.setOnClickListener(null);
        resetRatedView = null;
        resetAskUpgradeView.setOnClickListener(null);
        resetAskUpgradeView = null;
        resetLastProblemSubjectView.setOnClickListener(null);
        resetLastProblemSubjectView = null;
        resetHasShownQotdPromptView.setOnClickListener(null);
        resetHasShownQotdPromptView = null;
        triggerQotdNotificationView.setOnClickListener(null);
        triggerQotdNotificationView = null;
        sendWarningView.setOnClickListener(null);
        sendWarningView = null;
        sendErrorView.setOnClickListener(null);
        sendErrorView = null;
        screenshotSyncDataView.setOnClickListener(null);
        screenshotSyncDataView = null;
        screenshotPracticeTestListView.setOnClickListener(null);
        screenshotPracticeTestListView = null;
        screenshotPracticeTestView.setOnClickListener(null);
        screenshotPracticeTestView = null;
        screenshotResultsView.setOnClickListener(null);
        screenshotResultsView = null;
        clearMruView.setOnClickListener(null);
        clearMruView = null;
    }
}
