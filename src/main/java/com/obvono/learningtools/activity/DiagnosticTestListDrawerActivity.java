/*
 * Shows the diagnostic tests for one problem subject on a searchable drawer screen. The subject
 * comes from a SubjectSelector or a SubjectPicker, chosen by
 * LearningToolsApplication.usesSubjectSelector(). Choosing a subject starts a callback chain.
 * loadProblemsForSubject loads the subject, runFetchSpinnerData may load the subject list,
 * reloadTests syncs test results when required, and runSubjectSync syncs the subject when
 * required. The problem repository then hands the items to the ProblemItemListFragment. Each link
 * is a repository listener registered in setupListeners, so injection in onCreate must come before
 * any call into the chain, and event-bus events for subject choice and finished practice tests
 * feed back into it.
 */
package com.obvono.learningtools.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.fragment.PracticeTestFragment;
import com.obvono.learningtools.fragment.ProblemItemListFragment;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AnalyticsEvent;
import unnamed.SubjectPicker;
import unnamed.ProblemSubject;
import unnamed.ProblemSubjectListener;
import unnamed.Session;
import unnamed.SubjectSelector;
import unnamed.AlertHelper;
import unnamed.ProblemItem;
import unnamed.Navigator;
import unnamed.SyncRequest;
import unnamed.LogHelper;
import unnamed.SubjectSection;
import unnamed.SubjectSelectedEvent;
import unnamed.AppComponent;
import unnamed.SyncRepository;
import unnamed.ActivityModule;
import unnamed.ProblemRepository;
import unnamed.SubjectRepository;
import androidx.core.content.ContextCompat;
import unnamed.AppComponentProvider;
import unnamed.ProblemStatus;
import unnamed.Card;
import unnamed.User;
import androidx.fragment.app.FragmentManager;
import unnamed.SpanFormatter;
import unnamed.Log2;
import androidx.fragment.app.FragmentTransaction;

/**
 * Acts as its own Navigator so that opening a practice test from the list can add diagnostic
 * extras. Acts as an AppComponentProvider that exposes the activity-scoped component built in
 * onCreate.
 */
public class DiagnosticTestListDrawerActivity extends SearchableDrawerActivity implements AppComponentProvider, Navigator {

    public TextView selectSubjectText;

    public LinearLayout noSubjectSelectedZone;

    /**
     * Passed to testSyncer.prepare with the current user on every reload; it is final, so the same
     * instance is reused each time.
     */
    public final SyncRequest testSyncParams = new SyncRequest();
    public SyncRepository.Listener<User> testSyncListener;

    @Inject public SyncRepository<User> testSyncer;

    /**
     * -1 means no subject is chosen. loadProblemsForSubject does nothing unless the id is above 0,
     * so both -1 and 0 leave the list untouched.
     */
    public long problemSubjectId = -1;
    public final SyncRequest subjectSyncParams = new SyncRequest();
    /**
     * Holds the latest list delivered by onProblemsLoaded, which replaces the fragment's items on
     * each load.
     */
    public List<ProblemItem> problems;

    @Inject public SyncRepository<ProblemSubject> subjectSyncer;
    public SyncRepository.Listener<ProblemSubject> subjectSyncListener;

    @Inject public ProblemRepository problemLoader;
    public ProblemRepository.Listener problemLoadListener;

    @Inject public SubjectRepository subjectLoader;
    public SubjectRepository.Listener subjectLoadListener;

    public SubjectSelector subjectSelector;
    /**
     * Passed to subjectSyncer.prepare and problemLoader.loadProblems. While it is null and no
     * subject sync is required, runSubjectSync loads nothing.
     */
    public ProblemSubject selectedSubject;
    /**
     * Set by a PracticeTestFragment.ResultsEvent and used once in onResume, so coming back after a
     * practice test reloads the list a single time.
     */
    public boolean shouldReloadTests = false;

    public ProblemItemListFragment problemListFragment;
    public AppComponent activityComponent;
    /**
     * One-shot guard set when a SubjectSelectedEvent arrives without a subject. While it is true,
     * the next openSubjectSelection call only clears it and returns instead of opening the
     * selection screen.
     */
    public boolean selectSubjectSuppressed = false;
    /**
     * True from onCreate until the first onProblemsLoaded, which is the only point where a search
     * started before the data arrived is replayed.
     */
    public boolean pendingProblemsLoad;
    /**
     * onPostCreate creates only one of subjectPicker and subjectSelector, depending on
     * usesSubjectSelector. The other stays null, which is why every use of either is null-checked.
     */
    public SubjectPicker subjectPicker;

    @Override
    public void onTitleClick() {
        // Tapping the title ends a search, since startSearch swaps the title icon for a close
        // icon.
        clearSearch();
    }

    @Override
    public void clearSearch() {
        // When there is no title icon name, the whole method returns early, including
        // super.clearSearch, so the search state is left as it is.
        if (getTitleSvgName() != null) {
            // Puts back the title and title icon that startSearch replaced with
            // "x_in_circle.svg".
            setPageTitle(getString(R.string.title_activity_diagnostic_test));
            setTitleImage(getTitleSvgName());
        } else {
            return;
        }

        super.clearSearch();
        // Undoes startSearch hiding the spinner, but only while the selector is on screen.
        if (subjectSelector != null && subjectSelector.isShowing()) {
            getSpinner().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates one listener for each of the four injected repositories and registers it. onDestroy
     * removes the same four instances, so these fields must keep the references. This must run
     * after injection, or the addListener calls would reach null repositories.
     */
    public final void setupListeners() {
        subjectSyncListener = new SyncRepository.Listener<ProblemSubject>() {
            @Override
            public void onSyncComplete(ProblemSubject subject) {
                // The subject-sync result is handed to the UI thread before the loader is called.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log2.debug("%s sync complete", LogHelper.getTag());
                        Log2.debug("%s load problems from db", LogHelper.getTag());
                        // Last link of the sync path: after the subject sync, problems for
                        // selectedSubject are loaded from the database. It is the same call
                        // runSubjectSync makes when no sync is needed.
                        problemLoader.loadProblems(Session.getCurrentUserId(), selectedSubject, "");
                    }
                });
            }

            @Override
            public void onSyncError(ProblemSubject subject, final String error) {
                // Every error and unauthorized callback follows one pattern: dismiss the progress
                // dialog shown earlier in the chain, then show an alert titled with the screen
                // name.
                Log2.error("ProblemSubject sync error: %s", error);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DiagnosticTestListDrawerActivity.this.dismissProgressDialog();
                        AlertHelper.showAlert(DiagnosticTestListDrawerActivity.this, getString(R.string.title_activity_diagnostic_test), error, true);
                    }
                });
            }

            @Override
            public void onSyncProgress(int progress) {

            }

            @Override
            public void onUnauthorized() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DiagnosticTestListDrawerActivity.this.dismissProgressDialog();
                        AlertHelper.showAlert(DiagnosticTestListDrawerActivity.this, getString(R.string.title_activity_diagnostic_test), "User unauthorized", true);
                    }
                });
            }
        };
        subjectSyncer.addListener(subjectSyncListener);

        problemLoadListener = new ProblemRepository.Listener() {
            /*
                      On result, all problem items stored in the db for the target subject are available.
                      Load these problem items.
                 */
            @Override
            public void onProblemsLoaded(final List<ProblemItem> problems) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log2.debug("%s problems loaded from db", LogHelper.getTag());
                        DiagnosticTestListDrawerActivity.this.problems = problems;
                        problemListFragment.setItems(DiagnosticTestListDrawerActivity.this.problems);

                        // Only the first load after onCreate replays a search; later loads just
                        // replace the items.
                        if (pendingProblemsLoad) {
                            pendingProblemsLoad = false;
                            if (searchInvoked) {
                                // Run the pending search after a short delay.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startSearch(searchQuery);
                                    }
                                }, 500);
                            }
                        }
                    }
                });

            }

            @Override
            public void onStatusesLoaded(List<ProblemStatus> statuses) {

            }

            @Override
            public void onCardLoaded(Card card) {

            }
        };
        problemLoader.addListener(problemLoadListener);

        subjectLoadListener = new ProblemSubjectListener() {
            @Override
            public void onSubjectLoaded(final ProblemSubject problemSubject) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The subject is stored before runFetchSpinnerData, because runSubjectSync
                        // later prepares the subject sync and loads problems from selectedSubject.
                        selectedSubject = problemSubject;
                        runFetchSpinnerData();
                    }
                });
            }

            @Override
            public void onSubjectsLoaded(List<SubjectSection> list) {
                // When a subjectSelector exists, its own onSubjectChanged and onSubjectSelected
                // callbacks trigger the reload instead.
                if (subjectSelector == null && problemSubjectId > 0) {
                    reloadTests();
                }
            }

            @Override
            public void onError(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DiagnosticTestListDrawerActivity.this.dismissProgressDialog();
                        AlertHelper.showAlert(DiagnosticTestListDrawerActivity.this, getString(R.string.title_activity_diagnostic_test), error, true);
                    }
                });
            }
        };
        subjectLoader.addListener(subjectLoadListener);

        testSyncListener = new SyncRepository.Listener<User>() {
            @Override
            public void onSyncComplete(User user) {
                // Test results are synced before the subject, so a finished test sync continues
                // with runSubjectSync. That method posts its own UI work to the main thread.
                runSubjectSync();
            }

            @Override
            public void onSyncError(User user, final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DiagnosticTestListDrawerActivity.this.dismissProgressDialog();
                        AlertHelper.showAlert(DiagnosticTestListDrawerActivity.this, getString(R.string.title_activity_diagnostic_test), error, true);
                    }
                });
            }

            @Override
            public void onSyncProgress(int progress) {

            }

            @Override
            public void onUnauthorized() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DiagnosticTestListDrawerActivity.this.dismissProgressDialog();
                        AlertHelper.showAlert(DiagnosticTestListDrawerActivity.this, getString(R.string.title_activity_diagnostic_test), getString(R.string.error_unauthorized), true);
                    }
                });
            }
        };
        testSyncer.addListener(testSyncListener);
    }

    /**
     * Only ids above 0 are loaded. Progress is shown first, then the subject is requested 500
     * milliseconds later on a Handler of the calling thread. Its onSubjectLoaded callback
     * continues the chain.
     */
    public final void loadProblemsForSubject() {
        if (problemSubjectId > 0) {
            Log2.debug("problemSubjectId: %d", problemSubjectId);
            showProgress(R.string.progress_loading);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    subjectLoader.loadSubject(problemSubjectId);
                }
            }, 500);
        }
    }

    public final void runFetchSpinnerData() {
        // In selector mode the subject list for section 2 is loaded first, and onSubjectsLoaded
        // decides whether to reload. Otherwise tests are reloaded at once.
        if (LearningToolsApplication.usesSubjectSelector()) {
            Log2.debug("isTargetedApp fetch spinner data");
            subjectLoader.loadSubjects(2, "");
        } else {
            reloadTests();
        }
    }

    public final void reloadTests() {
        // Every reload starts with the test-result sync check, so the subject sync is only reached
        // through it.
        syncTestResultsOrLoad();
    }

    public final void runSubjectSync() {
        // prepare is called with the current selectedSubject before each isSyncRequired check.
        // When a sync is needed it waits for runWhenOnline, and subjectSyncListener then loads the
        // problems. Otherwise the problems are loaded here directly.
        subjectSyncer.prepare(subjectSyncParams, selectedSubject);
        if (subjectSyncer.isSyncRequired(3600L)) {
            Log2.debug("%s sync required. showing dialog loading tests...", LogHelper.getTag());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runWhenOnline(new Runnable() {
                        @Override
                        public void run() {
                            showProgress(R.string.progress_sync_subject);
                            subjectSyncer.sync();
                        }
                    });
                }
            });
        } else {
            // With no subject and no sync needed, nothing is loaded and no progress is shown.
            if (selectedSubject != null) {
                Log2.debug("%s No sync required. Do something with data", LogHelper.getTag());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(R.string.progress_loading_tests);
                    }
                });

                // loadProblems runs on the caller's thread; only the progress display is posted to
                // the UI thread.
                problemLoader.loadProblems(Session.getCurrentUserId(), selectedSubject, "");
            }
        }
    }

    public final void openSubjectSelection() {
        // A suppressed call only resets the guard, so exactly one automatic opening is skipped.
        if (selectSubjectSuppressed) {
            selectSubjectSuppressed = false;
            return;
        }

        Intent intent = new Intent(this, SelectProblemSubjectActivity.class);
        // Uses the same section number, 2, that this class passes to loadSubjects and to
        // SubjectSelector, along with this screen's title and icon.
        intent.putExtra("sectionId", 2);
        intent.putExtra("titleText", getString(R.string.drawer_diagnostic_test));
        intent.putExtra("titleSvgName", getTitleSvgName());
        startActivity(intent);
    }

    public final void syncTestResultsOrLoad() {
        testSyncer.prepare(testSyncParams, Session.getCurrentUser());
        // Both sync checks in this class pass the same 3600 threshold. When a sync is due,
        // progress and the sync run on the UI thread, and testSyncListener continues with
        // runSubjectSync.
        if (testSyncer.isSyncRequired(3600L)) {
            Log2.debug("sync required. showing dialog loading tests...");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(R.string.progress_sync_test_results);
                    testSyncer.sync();
                }
            });
        } else {
            runSubjectSync();
        }
    }

    public void callVtClicked() {
        callTutoring(AnalyticsEvent.EventCategory.DiagnosticTestList);
    }

    public void onFindTutorClicked() {
        // pendingTarget is inherited and not set in this class.
        navigateToFindTutor(pendingTarget);
    }

    public void onSelectSubjectClicked() {
        // Clears the guard so that an explicit button press always opens the selection screen.
        selectSubjectSuppressed = false;
        openSubjectSelection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The analytics screen is set before super.onCreate runs.
        setAnalyticsScreen(AnalyticsEvent.EventCategory.DiagnosticTestList);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic_list);
        ButterKnife.bind(this);

        if (Session.getCurrentUser() == null) {
            // finish() does not end onCreate; the rest still runs and the activity closes
            // afterwards.
            finish();
        }

        setupDrawer(DrawerActivity.DrawerScreen.DiagnosticTestList);
        setupActionBarRes(R.string.title_activity_diagnostic_test, "diagnostic_tests.svg");

        // Set up the activity component and inject dependencies
        activityComponent = LearningToolsApplication.getInstance()
                .getAppComponent()
                .plus(new ActivityModule(this));
        // Injection must come before setupListeners and getLastSubjectId, because the
        // repositories they use are not assigned anywhere in this class.
        activityComponent.inject(this);
        // Registered here and unregistered in onDestroy; the @Subscribe methods below receive
        // events on the main thread.
        LearningToolsApplication.getInstance().getAppComponent().eventBus().register(this);
        // Arms the one-time search replay in onProblemsLoaded.
        pendingProblemsLoad = true;
        setupListeners();

        if (LearningToolsApplication.usesSubjectSelector()) {
            // In selector mode the id comes from the intent, falling back to the repository's last
            // subject id.
            problemSubjectId = getIntent().getLongExtra("problemSubjectId", subjectLoader.getLastSubjectId());
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        problemListFragment = new ProblemItemListFragment();
        // Fuzzy matching is turned off for this list, and the no-diagnostic-test message is passed
        // under the emptyText key.
        problemListFragment.setFuzzyMatch(false);
        Bundle args = new Bundle();
        args.putString("emptyText", getString(R.string.message_no_diagnostic_test));
        problemListFragment.setArguments(args);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment, problemListFragment);
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_only, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Listeners are removed using the same instances that setupListeners added. The null
        // checks skip repositories that were never injected.
        LearningToolsApplication.getInstance().getAppComponent().eventBus().unregister(this);

        if (testSyncer != null) {
            testSyncer.removeListener(testSyncListener);
        }

        if (subjectLoader != null) {
            subjectLoader.removeListener(subjectLoadListener);
        }

        if (subjectSyncer != null) {
            subjectSyncer.removeListener(subjectSyncListener);
        }

        if (problemLoader != null) {
            problemLoader.removeListener(problemLoadListener);
        }

        if (subjectSelector != null) {
            subjectSelector.release();
        }

        if (subjectPicker != null) {
            subjectPicker.release();
        }

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubjectSelectedEvent event) {
        // A real subject resets any search, shows the spinner and hides the empty zone. It stores
        // the subject as both last and current, then starts loading it.
        if (event.subject != null) {
            clearSearch();
            setSpinnerVisible(true);
            noSubjectSelectedZone.setVisibility(View.GONE);
            ProblemSubject subject = event.subject;
            problemSubjectId = subject.getId();
            LearningToolsApplication.setLastProblemSubject(subject);
            LearningToolsApplication.setCurrentProblemSubject(subject);

            if (subjectPicker != null) {
                subjectPicker.refresh();
            }
            loadProblemsForSubject();
        } else {
            // Without a subject, the next automatic openSubjectSelection is skipped. In picker
            // mode with zero subjects, the spinner gives way to the no-subject zone, whose button
            // calls onSelectSubjectClicked.
            selectSubjectSuppressed = true;
            if (!LearningToolsApplication.usesSubjectSelector() && LearningToolsApplication.getSubjectCount() == 0) {
                setSpinnerVisible(false);
                noSubjectSelectedZone.setVisibility(View.VISIBLE);
            } else {
                if (subjectPicker != null) {
                    subjectPicker.refresh();
                }
            }
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        ProblemSubject subject;

        // Nothing is built without a signed-in user, the same case in which onCreate called
        // finish.
        if (Session.getCurrentUser() != null) {
            if (LearningToolsApplication.usesSubjectSelector()) {
                // Puts the target-subject string into the %s of the select-subject message, styled
                // in italic and the list detail color.
                SpannableString spannableSelectSubject = SpanFormatter.format(getString(R.string.message_select_subject),
                        new SpanFormatter.Arg("%s", getString(R.string.app_var_targetSubject),
                                new StyleSpan(Typeface.ITALIC),
                                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.ListItemDetailText))
                        ));

                selectSubjectText.setText(spannableSelectSubject);

                // Selector mode binds the selector to the action bar spinner and to the hint text.
                subjectSelector = new SubjectSelector(this, 2, getSpinner(), selectSubjectText, new SubjectSelector.Listener() {
                    @Override
                    public void onDismissed() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // onDismissed may fire after the activity is gone, so hiding is
                                // skipped once it has been destroyed.
                                if (!isActivityDestroyed()) {
                                    subjectSelector.hide();
                                }
                            }
                        });
                    }

                    @Override
                    public void onSubjectChanged(ProblemSubject subject) {
                        if (subject != null) {
                            selectedSubject = subject;
                        }

                        // A change reloads only while the selector reports no selected subject; a
                        // selection reloads through onSubjectSelected instead.
                        if (!subjectSelector.hasSelectedSubject()) {
                            reloadTests();
                        }
                    }

                    @Override
                    public void onSubjectSelected(ProblemSubject subject) {
                        // A null selection is ignored entirely, including analytics.
                        if (subject != null) {
                            AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
                            builder.setCategory(AnalyticsEvent.EventCategory.DiagnosticTestList);
                            builder.setAction(AnalyticsEvent.EventAction.Selected);
                            builder.setTarget(AnalyticsEvent.EventTarget.Subject);
                            builder.addParam(AnalyticsEvent.EventParam.SubjectName, subject.getName());
                            eventTracker.track(builder.build());
                            clearSearch();
                            selectedSubject = subject;
                            reloadTests();
                        }
                    }
                });
                subjectSelector.show();
            } else {
                // In picker mode, both callbacks go through handleSubjectSelected.
                subjectPicker = new SubjectPicker(this, getSpinner(), null, new SubjectPicker.Listener() {
                    @Override
                    public void onSubjectSelected(ProblemSubject problemSubject) {
                        handleSubjectSelected(problemSubject);
                    }

                    @Override
                    public void onSubjectChanged(ProblemSubject problemSubject) {
                        handleSubjectSelected(problemSubject);
                    }
                });

                /*
                -1 means no subject was passed in the intent;
                   otherwise load the supplied subject.
                */
                long intentProblemSubjectId = getIntent().getLongExtra("problemSubjectId", -1);

                if (intentProblemSubjectId != -1) {
                    // A subject from the intent overrides the remembered one and is saved as last
                    // and current. If the repository has no such id, subject stays null and the
                    // selection screen opens below.
                    subject = subjectLoader.getSubject(intentProblemSubjectId);
                    if (subject != null) {
                        LearningToolsApplication.setLastProblemSubject(subject);
                        LearningToolsApplication.setCurrentProblemSubject(subject);

                        if (subjectPicker != null) {
                            subjectPicker.refresh();
                        }
                    }
                    if (subject != null) {
                        Log2.debug("Override for last problem subject %d - %s", subject.getId(), subject.getName());
                    }
                } else {
                    subject = LearningToolsApplication.getLastProblemSubject();
                }

                // For example, intent id 7 found in the repository gives problemSubjectId 7, and
                // no selection screen opens.
                if (subject != null) {
                    problemSubjectId = subject.getId();
                }

                // With no subject, the subject selection screen opens.
                if (subject == null || subject.getId() < 0) {
                    openSubjectSelection();
                }
            }
        }
    }

    public final void handleSubjectSelected(ProblemSubject value) {
        // An id of -1 opens the selection screen instead of loading. Unlike the event handler,
        // this path updates only the current subject, not the last one.
        if (value.getId() == -1) {
            openSubjectSelection();
            return;
        }
        clearSearch();
        selectSubjectSuppressed = false;
        problemSubjectId = value.getId();

        LearningToolsApplication.setCurrentProblemSubject(value);

        loadProblemsForSubject();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The signed-out check runs on every resume; otherwise a pending results reload runs once.
        if (Session.getCurrentUser() == null) {
            finish();
        } else if (shouldReloadTests) {
            Log2.debug("should reload tests!");
            shouldReloadTests = false;
            reloadTests();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PracticeTestFragment.ResultsEvent event) {
        // Only flags the reload; the reload itself waits for onResume.
        shouldReloadTests = true;
    }

    @Override
    public void startSearch(String query) {
        super.startSearch(query);
        if (subjectSelector != null && subjectSelector.isShowing()) {
            // Hides the subject picker when searching.
            getSpinner().setVisibility(View.GONE);
        }

        // Search analytics are sent only when a subject is selected.
        if (selectedSubject != null) {
            AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
            builder.setCategory(AnalyticsEvent.EventCategory.DiagnosticTestList);
            builder.setAction(AnalyticsEvent.EventAction.Search);
            builder.addParam(AnalyticsEvent.EventParam.SubjectName, selectedSubject.getName());
            builder.addParam(AnalyticsEvent.EventParam.Value, query);
            eventTracker.track(builder.build());
        }

        // clearSearch restores the title icon that this close icon replaces.
        setTitleImage("x_in_circle.svg");
    }

    @Override
    public AppComponent getAppComponent() {
        // Null until onCreate builds the component.
        return activityComponent;
    }

    @Override
    public void navigateTo(final Navigator.Destination screen, final Bundle args) {
        Bundle navArgs = args;

        // Only practice-test navigation gets extras. A null bundle is replaced with a new one, and
        // a non-null bundle is written into directly.
        if (screen == Navigator.Destination.PracticeTest) {
            if (null == navArgs) {
                navArgs = new Bundle();
            }

            navArgs.putBoolean("fromDiagnostic", true);
            navArgs.putString("titleSvgName", DiagnosticTestListDrawerActivity.this.getTitleSvgName());
            navArgs.putSerializable("analyticsListScreen", AnalyticsEvent.EventCategory.DiagnosticTestList);
            navArgs.putSerializable("analyticsScreen", AnalyticsEvent.EventCategory.DiagnosticTest);
        }

        super.navigateTo(screen, navArgs);
    }
}
