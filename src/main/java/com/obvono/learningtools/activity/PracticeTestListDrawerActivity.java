/*
 * Shows the practice tests for one subject, either as two pager tabs (concepts and quizzes) or as
 * a single list when there are no concepts. onCreate injects the repositories, registers the
 * listeners, reads a starting subject id and builds the fragments. onPostCreate then sets up
 * either a SubjectSelector or a SubjectPicker. A chosen subject moves through a chain of calls:
 * loadSelectedSubject, then subjectRepository.loadSubject, then onSubjectLoaded, then
 * triggerReload. After that, a test-results sync runs if needed, then a subject sync if needed,
 * and finally loadProblems, whose result reaches onProblemsLoaded and updateProblemLists. The
 * steps share the subject, subjectId, the two problem lists and the flags awaitingProblems,
 * skipOpenSelection and reloadPending.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.fragment.PracticeTestFragment;
import com.obvono.learningtools.fragment.ProblemItemListFragment;

import java.util.ArrayList;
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
import unnamed.SpanFormatter;
import unnamed.Log2;
import unnamed.TestPagerAdapter;
import unnamed.EventBusHelper;
import androidx.fragment.app.FragmentTransaction;

/**
 * Acts as the AppComponentProvider for its fragments by returning appComponent. As a Navigator it
 * adds practice-test extras before handing navigation to the superclass.
 */
public class PracticeTestListDrawerActivity extends SearchableDrawerActivity implements AppComponentProvider, Navigator {

    /**
     * Registered in onCreate right after injection and unregistered in onDestroy. While
     * registered, it delivers ResultsEvent and SubjectSelectedEvent to the two onEvent methods.
     */
    @Inject public EventBusHelper              eventBusHelper;

    /**
     * These views are filled by ButterKnife.bind in onCreate, so any method that touches them must
     * run after that call. The frame layout holds emptyFragment while the tabs and pager are
     * hidden.
     */
    @BindView(R.id.no_subject_selected)   public LinearLayout   noSubjectSelectedZone;
    @BindView(R.id.select_subject_text)   public TextView       selectSubjectText;
    @BindView(R.id.sliding_tabs)          public TabLayout      tabLayout;
    @BindView(R.id.viewpager)             public ViewPager      viewPager;
    @BindView(R.id.fragment)              public FrameLayout    frameLayout;

    /**
     * All three fragments are created in setupFragments. updateProblemLists and updateTabTitles
     * call methods on them, so they rely on setupFragments having run first.
     */
    public ProblemItemListFragment quizFragment;
    public ProblemItemListFragment conceptFragment;
    public ProblemItemListFragment emptyFragment;

    /**
     * Set to true in setupFragments just before setupWithViewPager, so the automatic first tab
     * selection is not reported to analytics.
     */
    public boolean ignoreTabSelect;
    public TestPagerAdapter pagerAdapter;

    /**
     * Built and used for injection in onCreate, and handed out by getAppComponent. It is null
     * until onCreate runs.
     */
    public AppComponent appComponent;

    /**
     * onPostCreate creates only one of these two, depending on usesSubjectSelector. onDestroy
     * releases whichever one is non-null.
     */
    public SubjectSelector subjectSelector;
    public SubjectPicker subjectPicker;

    /**
     * onProblemsLoaded replaces these fields with the lists the repository passes in. It does not
     * copy items into the initial empty lists.
     */
    public List<ProblemItem> conceptProblems = new ArrayList<>();
    public List<ProblemItem> quizProblems    = new ArrayList<>();

    public ProblemRepository.Listener problemListener;

    public SubjectRepository.Listener subjectListener;
    @Inject public SubjectRepository subjectRepository;

    /**
     * The same request object is passed to prepare on every test-results sync, together with the
     * current user.
     */
    public final SyncRequest testResultsRequest = new SyncRequest();

    @Inject public SyncRepository<User> testResultsRepository;
    public SyncRepository.Listener<User> testResultsListener;

    /**
     * The subject whose tests are loaded and named in analytics. It is set by onSubjectLoaded and
     * by the selector callbacks, and syncOrLoadTests reads it.
     */
    public ProblemSubject subject;
    /**
     * Zero, the starting value, and any negative id mean no subject is known. loadSelectedSubject
     * opens the selection screen in that case instead of loading.
     */
    public long         subjectId = 0;
    /**
     * Set to true in onCreate and cleared by the first onProblemsLoaded. That first result is the
     * only one that replays a search started before data arrived.
     */
    public boolean      awaitingProblems;
    /**
     * Makes the next openSubjectSelection call return without launching anything, and that call
     * also clears the flag. A SubjectSelectedEvent with no subject sets it; the select-subject
     * button and selectSubject clear it.
     */
    public boolean      skipOpenSelection = false;
    /**
     * Set by a ResultsEvent while tests change elsewhere. onResume consumes it and triggers a
     * single reload.
     */
    public boolean      reloadPending = false;

    public SyncRepository.Listener<ProblemSubject> syncListener;
    @Inject public SyncRepository<ProblemSubject> syncRepository;
    public final SyncRequest syncRequest = new SyncRequest();

    @Inject public ProblemRepository problemRepository;

    /**
     * In search mode, startSearch swaps the title icon, so a title click ends the search by going
     * through clearSearch.
     */
    @Override
    public void onTitleClick() {
        clearSearch();
    }

    /**
     * This does nothing while no title icon name exists. Otherwise it restores the title and
     * title icon and shows the spinner again after startSearch hid it.
     */
    @Override
    public void clearSearch() {
        if (null != getTitleSvgName()) {

            setPageTitle(getString(R.string.title_activity_practice_test));
            setTitleImage(getTitleSvgName());
            super.clearSearch();

            if ((null != subjectSelector) && subjectSelector.isShowing()) {
                getSpinner().setVisibility(View.VISIBLE);
            }

            // Rebuilds the tab labels from the fragments' current item counts, the same way
            // startSearch does when a search begins.
            updateTabTitles();
        }
    }

    /**
     * Starts in single-list mode, with emptyFragment carrying the no-test message inside the
     * frame. The pager holds conceptFragment at position 0 and quizFragment at position 1. Must
     * run after ButterKnife.bind, because it uses the bound views.
     */
    public final void setupFragments() {
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        frameLayout.setVisibility(View.VISIBLE);

        conceptFragment = new ProblemItemListFragment();
        quizFragment = new ProblemItemListFragment();
        emptyFragment = new ProblemItemListFragment();

        Bundle bundle = new Bundle();
        bundle.putString("emptyText", getString(R.string.message_no_practice_test));
        emptyFragment.setArguments(bundle);

        List<Fragment> fragments = new ArrayList<>(2);
        fragments.add(conceptFragment);
        fragments.add(quizFragment);

        // The limit of 4 is larger than the two pages, so both list fragments stay attached while
        // the user switches tabs.
        viewPager.setOffscreenPageLimit(4);

        pagerAdapter = new TestPagerAdapter(getSupportFragmentManager(), this, fragments);
        viewPager.setAdapter(pagerAdapter);

        ignoreTabSelect = true;

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // the first selection comes from setupWithViewPager, not from the user
                if (ignoreTabSelect) {
                    ignoreTabSelect = false;
                } else {
                    AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
                    builder.setCategory(AnalyticsEvent.EventCategory.PracticeTestList);
                    builder.setAction(AnalyticsEvent.EventAction.Selected);
                    builder.setTarget(AnalyticsEvent.EventTarget.Tab);
                    // Tab position 0 is reported as Concept and any other position as Quiz,
                    // matching the fragment order given to the adapter.
                    builder.addParam(AnalyticsEvent.EventParam.TabName, (tab.getPosition()==0?"Concept":"Quiz"));
                    eventTracker.track(builder.build());
                }
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) { }
            @Override public void onTabReselected(TabLayout.Tab tab) { }
        });
        // Creates the tabs from the adapter, and fires the first onTabSelected that consumes
        // ignoreTabSelect.
        tabLayout.setupWithViewPager(viewPager);

        // Puts emptyFragment into the frame container. replace removes any fragment already in
        // that container.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment, emptyFragment);
        ft.commit();
    }

    /**
     * Tabs are shown when concepts exist. Otherwise the quiz items, or the no-test message when
     * there are none, appear in the single frame list and the tabs stay hidden.
     */
    public final void updateProblemLists() {
        if (!conceptProblems.isEmpty()) {

            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            frameLayout.setVisibility(View.GONE);

            // Each tab's fragment receives its list first, so updateTabTitles reads the new item
            // counts. For example, 3 concepts and 5 quizzes give the labels their counts of 3 and
            // 5.
            conceptFragment.setItems(conceptProblems);
            quizFragment.setItems(quizProblems);
            updateTabTitles();

        } else {
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);

            // With no concepts, the quiz list is shown without tabs. If it is empty too,
            // emptyFragment shows its emptyText argument.
            emptyFragment.setItems(quizProblems);
        }
    }

    /**
     * Creates the four repository listeners and registers each with its repository. It must run
     * after appComponent.inject, because the repositories are injected fields; onDestroy removes
     * all four.
     */
    public final void setupCallbacks() {

        syncListener = new SyncRepository.Listener<ProblemSubject>() {
            @Override
            public void onSyncComplete(ProblemSubject s) {
                // After a subject sync, this loads the problems for the current subject field
                // rather than the synced s, passing an empty string as the third argument. The
                // result arrives in onProblemsLoaded.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        problemRepository.loadProblems(Session.getCurrentUserId(), subject, "");
                    }
                });
            }

            @Override
            public void onSyncProgress(final int percent) {
            }

            @Override
            public void onSyncError(ProblemSubject s, final String message) {
                Log2.error("ProblemSubject sync error: %s", message);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Closes the progress dialog opened before syncRepository.sync() and shows
                        // the error message under the practice-test title.
                        dismissProgressDialog();
                        AlertHelper.showAlert(PracticeTestListDrawerActivity.this,
                            getString(R.string.title_activity_practice_test),
                            message, true);
                    }
                });
            }

            @Override
            public void onUnauthorized() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        AlertHelper.showAlert(PracticeTestListDrawerActivity.this,
                            getString(R.string.title_activity_practice_test),
                            "User unauthorized", true);
                    }
                });
            }
        };

        syncRepository.addListener(syncListener);

        problemListener = new ProblemRepository.Listener() {

            @Override
            public void onStatusesLoaded(List<ProblemStatus> problemStatuses) {
            }

            @Override
            public void onProblemsLoaded(final List<ProblemItem> concepts, final List<ProblemItem> quiz) {
                // Repository callbacks may arrive off the UI thread, so the fields and views are
                // updated inside runOnUiThread.
                PracticeTestListDrawerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log2.debug("(%s) practice test data returned", LogHelper.sessionId());

                        conceptProblems = concepts;
                        quizProblems    = quiz;

                        Log2.debug("quizProblems.size: %d", quizProblems.size());
                        Log2.debug("conceptProblems.size: %d", conceptProblems.size());

                        updateProblemLists();

                        // Only the first load after onCreate replays a pending search.
                        // searchInvoked and searchQuery come from the superclass, and startSearch
                        // runs 500 ms later.
                        if (awaitingProblems) {
                            awaitingProblems = false;

                            if (searchInvoked) {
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
            public void onCardLoaded(Card card) {
            }
        };
        problemRepository.addListener(problemListener);

        // Stored as a SubjectRepository.Listener. The instance is a ProblemSubjectListener that
        // receives the result of loadSubject.
        subjectListener = new ProblemSubjectListener() {

            @Override
            public void onSubjectLoaded(final ProblemSubject s) {
                PracticeTestListDrawerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The subject is stored before triggerReload, so the later syncOrLoadTests
                        // call prepares and loads with this subject.
                        subject = s;
                        triggerReload();
                    }
                });
            }

            @Override
            public void onError(final String message) {
                PracticeTestListDrawerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        AlertHelper.showAlert(PracticeTestListDrawerActivity.this,
                            getString(R.string.title_dialog_error), message, true);
                    }
                });
            }
        };
        subjectRepository.addListener(subjectListener);

        testResultsListener = new SyncRepository.Listener<User>() {
            @Override
            public void onSyncComplete(User user) {
                // Called directly on the repository's callback thread, not posted to the UI
                // thread. syncOrLoadTests posts its own progress updates, but in its no-sync
                // branch it calls loadProblems on this same thread.
                syncOrLoadTests();
            }

            @Override
            public void onSyncProgress(final int percent) {
            }

            @Override
            public void onSyncError(User user, final String message) {
                PracticeTestListDrawerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Closes the progress dialog from syncTestResults before showing the
                        // error, so the dialog is not left open behind the alert.
                        dismissProgressDialog();
                        AlertHelper.showAlert(PracticeTestListDrawerActivity.this,
                            getString(R.string.title_activity_practice_test),
                            message, true);
                    }
                });
            }

            @Override
            public void onUnauthorized() {
                PracticeTestListDrawerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        AlertHelper.showAlert(PracticeTestListDrawerActivity.this,
                            getString(R.string.title_activity_practice_test),
                            getString(R.string.error_unauthorized),
                            true);
                    }
                });
            }
        };
        testResultsRepository.addListener(testResultsListener);
    }

    /**
     * A subjectId of zero or below means no subject is known, so the selection screen opens
     * instead of a load. The load result comes back through subjectListener.onSubjectLoaded,
     * which triggers a reload.
     */
    public final void loadSelectedSubject() {
        if (subjectId <= 0) {
            openSubjectSelection();
        } else {
            Log2.debug("problemSubjectId: %d", subjectId);
            Log2.debug("LPS: showProgressDialog");
            showProgress(R.string.progress_loading);

            // The load is delayed by 500 ms after the progress dialog appears. The null check on
            // subjectRepository runs when the delayed code executes, not when it is posted.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != subjectRepository)
                        subjectRepository.loadSubject(subjectId);
                }
            }, 500);
        }
    }

    /**
     * Entry point for every reload. For example, picking a subject first syncs test results if
     * required, then syncs or loads the subject's tests in syncOrLoadTests.
     */
    public final void triggerReload() {
        syncTestResults();
    }

    /**
     * The subject request is set before the isSyncRequired check and before sync() runs. When no sync
     * is needed and subject is null, nothing is loaded and no progress is shown.
     */
    public final void syncOrLoadTests() {
        syncRepository.prepare(syncRequest, subject);

        // A subject sync hands off to syncListener.onSyncComplete, which then calls loadProblems. The
        // sync itself does not fill the lists.
        if (syncRepository.isSyncRequired(3600L)) {

            Log2.debug("sync required. showing dialog loading tests...");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The progress dialog and the subject sync run only inside the runnable given
                    // to the superclass's runWhenOnline.
                    runWhenOnline(new Runnable() {
                        @Override
                        public void run() {
                            Log2.debug("LTWSC: Show progress dialog");
                            showProgress(R.string.progress_sync_subject);
                            syncRepository.sync();
                        }
                    });
                }
            });

        } else if (null != subject) {

            Log2.debug("(%s) No sync required. get practice tests", LogHelper.sessionId());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log2.debug("show progress dialog");
                    showProgress(R.string.progress_loading_tests);
                }
            });
            // loadProblems runs on the caller's thread, while the progress dialog is posted to the
            // UI thread. onProblemsLoaded receives the lists.
            problemRepository.loadProblems(Session.getCurrentUserId(), subject, "");
        }
    }

    /**
     * A pending skipOpenSelection is consumed here, so exactly one call is skipped. The launched
     * screen receives section id 1, the practice-test drawer title and the current title icon
     * name.
     */
    public final void openSubjectSelection() {

        if (skipOpenSelection) {
            skipOpenSelection = false;
            return;
        }

        Intent intent = new Intent(PracticeTestListDrawerActivity.this, SelectProblemSubjectActivity.class);
        intent.putExtra("sectionId", 1);
        intent.putExtra("titleText", getString(R.string.drawer_practice_test));
        intent.putExtra("titleSvgName", getTitleSvgName());
        startActivity(intent);
    }

    /**
     * Prepares the test-results sync for the current session user. If a sync is required, it runs
     * on the UI thread with a progress dialog and then continues through
     * testResultsListener.onSyncComplete into syncOrLoadTests; otherwise syncOrLoadTests is called
     * at once.
     */
    public final void syncTestResults() {
        testResultsRepository.prepare(testResultsRequest, Session.getCurrentUser());

        if (testResultsRepository.isSyncRequired(3600L)) {
            Log2.debug("sync required. showing dialog loading tests...");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(R.string.progress_sync_test_results);
                    testResultsRepository.sync();
                }
            });
        } else {
            syncOrLoadTests();
        }
    }

    /**
     * Until setupFragments has created pagerAdapter, only the tab styling is applied. Each label
     * is a plural resource chosen by that fragment's item count, with the same count inserted into
     * the text: a count of 1 picks the singular form and shows 1.
     */
    public final void updateTabTitles() {
        if (pagerAdapter != null) {
            pagerAdapter.setCounts(conceptFragment.getItemCount(), quizFragment.getItemCount());

            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab != null) {
                tab.setText(getResources()
                                .getQuantityString(R.plurals.tab_test_by_concept,
                                                   conceptFragment.getItemCount(),
                                                   conceptFragment.getItemCount()));
            }

            tab = tabLayout.getTabAt(1);
            if (tab != null) {
                tab.setText(getResources()
                                .getQuantityString(R.plurals.tab_test_other,
                                                   quizFragment.getItemCount(),
                                                   quizFragment.getItemCount()));
            }
        }

        // Styling runs on every call, including before the adapter exists and after each title
        // change.
        AlertHelper.styleTabs(tabLayout);
    }

    @OnClick(R.id.call_vt) public void callVtClicked() {
        callTutoring(AnalyticsEvent.EventCategory.PracticeTestList);
    }

    /**
     * The analytics screen is set before super.onCreate, and ButterKnife.bind runs before any view
     * field is used. finish() only schedules closing, so the rest of onCreate still runs without a
     * user.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(AnalyticsEvent.EventCategory.PracticeTestList);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_test_list);
        ButterKnife.bind(this);

        if (Session.getCurrentUser() == null) {
          finish();
        }

        setupDrawer(DrawerActivity.DrawerScreen.PracticeTestList);
        setupActionBarRes(R.string.title_activity_practice_test, "practice_tests.svg");

        // The activity-scoped component must inject before the event bus registration and
        // setupCallbacks, because both use injected fields.
        appComponent = LearningToolsApplication.getInstance().getAppComponent()
                .plus(new ActivityModule(this));
        appComponent.inject(this);

        eventBusHelper.register(this);

        awaitingProblems = true;

        setupCallbacks();

        if (LearningToolsApplication.usesSubjectSelector()) {
            // In selector mode, the start id comes from the intent's problemSubjectId extra, or
            // from the repository's last subject id when the extra is missing. In picker mode, it
            // stays 0 here.
            subjectId = getIntent().getLongExtra("problemSubjectId", subjectRepository.getLastSubjectId());
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // The fragments are created last, after the listeners exist. Problem results are not
        // applied until onProblemsLoaded calls updateProblemLists.
        setupFragments();
    }



    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_only, menu);
        return super.onCreateOptionsMenu(menu);
    }



    /**
     * Unregisters from the bus and detaches each repository listener, so no callbacks reach a
     * destroyed activity. Each detach is guarded against an injected field that was never set.
     */
    @Override public void onDestroy() {
        eventBusHelper.unregister(this);

        if (null != testResultsRepository)
            testResultsRepository.removeListener(testResultsListener);

        if (null != subjectRepository)
            subjectRepository.removeListener(subjectListener);

        if (null != syncRepository)
            syncRepository.removeListener(syncListener);

        if (null != problemRepository)
            problemRepository.removeListener(problemListener);

        if (null != subjectSelector)
            subjectSelector.release();

        if (null != subjectPicker)
            subjectPicker.release();

        super.onDestroy();
    }

    /**
     * Only marks that a reload is needed. The reload happens in onResume, when the activity is
     * visible again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PracticeTestFragment.ResultsEvent testsChangedEvent) {
        reloadPending = true;
    }

    /**
     * A non-null subject becomes the current and last subject and is loaded through
     * loadSelectedSubject. A null subject sets skipOpenSelection; in picker mode with zero
     * subjects, it also hides the spinner and shows the no-subject zone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubjectSelectedEvent event) {
        if (null != event.subject) {
            clearSearch();
            Log2.debug("onEvent show progress dialog");
            showProgress(R.string.progress_loading);

            setSpinnerVisible(true);
            noSubjectSelectedZone.setVisibility(View.GONE);

            ProblemSubject selected = event.subject;
            // subjectId must be set before loadSelectedSubject, which reads it to decide between
            // loading and opening selection.
            subjectId = selected.getId();

            LearningToolsApplication.setCurrentProblemSubject(selected);
            LearningToolsApplication.setLastProblemSubject(selected);
            if (null != subjectPicker) {
                subjectPicker.refresh();
            }
            loadSelectedSubject();
        } else {
            skipOpenSelection = true;

            if (!LearningToolsApplication.usesSubjectSelector() &&
                    LearningToolsApplication.getSubjectCount() == 0) {
                setSpinnerVisible(false);
                noSubjectSelectedZone.setVisibility(View.VISIBLE);
            }

            if (null != subjectPicker) {
                subjectPicker.refresh();
            }
        }
    }

    @OnClick(R.id.find_tutor) public void onFindTutorClicked() {
        navigateToFindTutor(pendingTarget);
    }

    /**
     * Does nothing without a session user. Otherwise it builds the subject control: a
     * SubjectSelector when usesSubjectSelector is true, or a SubjectPicker fed from the intent or
     * the last subject.
     */
    @Override public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (null == Session.getCurrentUser())
            return;

        // we have an active session, so get started
        if (LearningToolsApplication.usesSubjectSelector()) {
            // The "%s" in the select-subject message is replaced with the target-subject text,
            // styled in italic and in the list-detail color.
            SpannableString text = SpanFormatter.format(getString(R.string.message_select_subject),
                new SpanFormatter.Arg("%s", getString(R.string.app_var_targetSubject), new StyleSpan(Typeface.ITALIC), new ForegroundColorSpan(ContextCompat.getColor(PracticeTestListDrawerActivity.this, R.color.ListItemDetailText))));
            selectSubjectText.setText(text);
            subjectSelector = new SubjectSelector(this,
                1,
                getSpinner(),
                selectSubjectText,
                new SubjectSelector.Listener() {
                    @Override
                    public void onSubjectChanged(ProblemSubject subject) {

                        if (null != subject) {
                            PracticeTestListDrawerActivity.this.subject = subject;
                        }

                        // A non-null subject is always stored. A reload is triggered only when the
                        // selector also reports that no subject has been selected yet.
                        if ((null != subject)
                                && !subjectSelector.hasSelectedSubject()) {
                            triggerReload();
                        }
                    }

                    @Override
                    public void onSubjectSelected(ProblemSubject subject) {
                        // Picking the subject that is already loaded does nothing, because the id
                        // must differ from subjectId. A new subject is tracked, clears the search
                        // and reloads directly, without going through loadSelectedSubject.
                        if ((null != subject) &&
                                (subject.getId() != subjectId)) {

                            AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
                            builder.setCategory(AnalyticsEvent.EventCategory.PracticeTestList);
                            builder.setAction(AnalyticsEvent.EventAction.Selected);
                            builder.setTarget(AnalyticsEvent.EventTarget.Subject);
                            builder.addParam(AnalyticsEvent.EventParam.SubjectName, subject.getName());
                            eventTracker.track(builder.build());

                            clearSearch();
                            subjectId = subject.getId();
                            PracticeTestListDrawerActivity.this.subject = subject;
                            triggerReload();
                        }
                    }

                    @Override
                    public void onDismissed() {
                        // The selector is hidden on the UI thread, and only if the activity has
                        // not been destroyed by then.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isActivityDestroyed()) {
                                    subjectSelector.hide();
                                }
                            }
                        });
                    }
                });
            subjectSelector.show();

        } else {
            // Both picker callbacks go to selectSubject, which handles id -1 and real subjects.
            subjectPicker = new SubjectPicker(this, getSpinner(), null, new SubjectPicker.Listener() {
                @Override
                public void onSubjectChanged(ProblemSubject subject) {
                    selectSubject(subject);
                }

                @Override
                public void onSubjectSelected(ProblemSubject subject) {
                    selectSubject(subject);
                }
            });

            ProblemSubject selected;

            // A value of -1 means the intent carried no problemSubjectId extra.
            long lastSelectedProblemSubjectId = getIntent().getLongExtra("problemSubjectId", -1);

            if (lastSelectedProblemSubjectId != -1) {
                // If the id from the intent matches a stored subject, that subject becomes both
                // current and last, and the just-created picker is refreshed to show it.
                selected = subjectRepository.getSubject(lastSelectedProblemSubjectId);
                if (null != selected) {
                    LearningToolsApplication.setCurrentProblemSubject(selected);
                    LearningToolsApplication.setLastProblemSubject(selected);
                    if (null != subjectPicker) {
                        subjectPicker.refresh();
                    }
                }
                if (null != selected) {
                    Log2.debug("Override for last problem subject %d - %s", selected.getId(), selected.getName());
                }
            } else {
                selected = LearningToolsApplication.getLastProblemSubject();
            }

            if (null != selected) {
                subjectId = selected.getId();
            }

            // Only a missing or negative subject leads to loadSelectedSubject. There subjectId is
            // 0 or negative, so the selection screen opens; a valid subject is not loaded at this
            // point.
            if ((null == selected) || (selected.getId() < 0)) {
                loadSelectedSubject();
            }
        }
    }

    /**
     * Finishes when the session user is gone. Otherwise it consumes reloadPending with one
     * triggerReload, but only when viewPager has been bound.
     */
    @Override public void onResume() {
        super.onResume();

        if (Session.getCurrentUser() == null) {
            finish();
        } else {

            if (null != viewPager) {
                viewPager.invalidate();

                if (reloadPending) {
                    Log2.debug("should reload tests!");
                    reloadPending = false;
                    triggerReload();
                }
            }
        }
    }

    /**
     * Clears the skip flag first, so the button always opens the selection screen.
     */
    @OnClick(R.id.button_select_subject) public void onSelectSubjectClicked() {
        skipOpenSelection = false;
        openSubjectSelection();
    }

    /**
     * Only an id of exactly -1 opens the selection screen. Any other id is recorded as subjectId
     * and last subject, then loaded through loadSelectedSubject, which also opens selection for 0
     * or negative ids.
     */
    public final void selectSubject(ProblemSubject subject) {
        if (subject.getId() == -1) {
            openSubjectSelection();
        } else {
            clearSearch();
            skipOpenSelection = false;
            subjectId = subject.getId();
            LearningToolsApplication.setLastProblemSubject(subject);
            loadSelectedSubject();
        }
    }

    /**
     * In selector mode, the spinner is hidden while searching. The search is tracked with the
     * subject name and query only when a subject is known.
     */
    @Override
    public void startSearch(String query) {
        super.startSearch(query);

        if ((null != subjectSelector) && subjectSelector.isShowing()) {
            getSpinner().setVisibility(View.GONE);
        }

        if (null != subject) {
            AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
            builder.setCategory(AnalyticsEvent.EventCategory.PracticeTestList);
            builder.setAction(AnalyticsEvent.EventAction.Search);
            builder.addParam(AnalyticsEvent.EventParam.SubjectName, subject.getName());
            builder.addParam(AnalyticsEvent.EventParam.Value, query);
            eventTracker.track(builder.build());
        }

        // The title icon is switched while searching. clearSearch puts the title icon
        // back.
        setTitleImage("x_in_circle.svg");

        updateTabTitles();
    }

    @Override
    public AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * For the PracticeTest destination, it creates a Bundle when extras is null and adds the
     * practice flags, title icon and analytics screens. Other destinations pass their extras
     * through unchanged.
     */
    @Override public void navigateTo(Destination target, Bundle extras) {
        if (target == Destination.PracticeTest) {
            if (extras == null) {
                extras = new Bundle();
            }
            extras.putBoolean("fromPractice", true);
            extras.putString("titleSvgName", getTitleSvgName());
            extras.putSerializable("analyticsListScreen",   AnalyticsEvent.EventCategory.PracticeTestList);
            extras.putSerializable("analyticsScreen",       AnalyticsEvent.EventCategory.PracticeTest);
        }
        super.navigateTo(target, extras);
    }
}
