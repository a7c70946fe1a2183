/*
 * Shows the flashcard concepts of one problem subject, either as two tabs (concept problems and
 * other problems) or as a single list when only one kind has rows. A subject comes from a
 * SubjectSelector, a SubjectPicker or a SubjectSelectedEvent on the app event bus. Its id goes to
 * subjectStore, whose listener sets currentSubject and calls syncOrLoadSubject. That method either
 * syncs through subjectSyncer and loads problems on completion, or loads problems directly. The
 * problem listener stores both lists and calls showProblemLists. The repository listeners are
 * attached in onCreate after injection and detached in onDestroy, and each callback that acts
 * switches to the UI thread first.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.fragment.FlashcardConceptListFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AlertHelper;
import unnamed.AnalyticsEvent;
import unnamed.AppComponent;
import unnamed.ActivityModule;
import unnamed.Card;
import unnamed.AppComponentProvider;
import unnamed.Log2;
import unnamed.Navigator;
import unnamed.ProblemItem;
import unnamed.ProblemRepository;
import unnamed.ProblemStatus;
import unnamed.ProblemSubject;
import unnamed.ProblemSubjectListener;
import unnamed.Session;
import unnamed.SpanFormatter;
import unnamed.SubjectPicker;
import unnamed.SubjectRepository;
import unnamed.SubjectSelectedEvent;
import unnamed.SubjectSelector;
import unnamed.SyncRepository;
import unnamed.SyncRequest;
import unnamed.TestPagerAdapter;

public class FlashcardConceptListDrawerActivity extends SearchableDrawerActivity implements AppComponentProvider
{
    private AppComponent activityComponent;
    /**
     * Stays null until setupTabs runs; updateTabTitles skips the count and title updates while it
     * is null.
     */
    private TestPagerAdapter pagerAdapter;

    /**
     * Set in onCreate and cleared by the first two-list problem load. Only that first load replays
     * a search that was already invoked.
     */
    private boolean awaitingLoad;

    private ProblemSubject currentSubject;
    /**
     * Swallows exactly one tab selection, then resets itself on that selection.
     */
    private boolean ignoreTabSelect;
    /**
     * Set when a SubjectSelectedEvent carries no subject, so the next launchSubjectSelection does
     * nothing instead of reopening the selection screen. The select-subject button and
     * selectProblemSubject clear it.
     */
    private boolean skipSelectSubject;

    /**
     * Both lists start empty, so showProblemLists leaves the views alone until the first load
     * replaces them.
     */
    private List<? extends ProblemItem> conceptProblems = new ArrayList<>();
    private List<? extends ProblemItem> otherProblems = new ArrayList<>();
    /**
     * conceptFragment and quizFragment are the two pager pages; singleListFragment sits in the
     * frame layout and is used when only one list has rows.
     */
    private FlashcardConceptListFragment conceptFragment;
    private FlashcardConceptListFragment quizFragment;
    private FlashcardConceptListFragment singleListFragment;

    /**
     * onPostCreate creates only one of these two, depending on usesSubjectSelector. The other
     * stays null, hence the null checks wherever they are used.
     */
    private SubjectSelector subjectSelector;
    private SubjectPicker subjectPicker;
    @Inject SubjectRepository subjectStore;
    @Inject SyncRepository<ProblemSubject> subjectSyncer;
    @Inject ProblemRepository problemLoader;

    /**
     * Kept as fields so removeListeners can detach the same instances that setupListeners
     * registered.
     */
    private SyncRepository.Listener<ProblemSubject> subjectSyncListener;
    private SubjectRepository.Listener subjectStoreListener;
    private ProblemRepository.Listener problemLoaderListener;

    /**
     * A value of zero or less means no subject is chosen; loadStoredSubject then opens subject
     * selection.
     */
    private long problemSubjectId = 0L;
    /**
     * One request object is reused and handed to subjectSyncer.prepare on each sync-or-load pass.
     */
    private final SyncRequest syncInfo = new SyncRequest();

    @BindView(R.id.sliding_tabs) TabLayout tabLayout;
    @BindView(R.id.viewpager) ViewPager viewPager;
    @BindView(R.id.fragment) FrameLayout frameLayout;
    @BindView(R.id.select_subject_text) TextView selectSubjectText;
    @BindView(R.id.no_subject_selected) LinearLayout noSubjectSelectedZone;

    /**
     * While searching, the title icon is a close icon, so tapping the title ends the search.
     */
    @Override public void onTitleClick() {
        clearSearch();
    }

    @Override public void clearSearch() {
        // Acts only when a title icon name exists; it restores the title, title icon and spinner
        // that startSearch replaced.
        String titleSvgName = getTitleSvgName();
        if( titleSvgName != null ) {
            setPageTitle(getString(R.string.title_activity_fc_by_concept));
            setTitleImage(getTitleSvgName());
            super.clearSearch();
            if(subjectSelector != null && subjectSelector.isShowing()) {
                getSpinner().setVisibility(View.VISIBLE);
            }
            updateTabTitles();
        }
    }

    /**
     * Starts in single-list mode. The pager holds only the concept and quiz fragments; the third
     * fragment goes into the frame. The selection listener must be added before setupWithViewPager
     * so the ignoreTabSelect flag consumes that first selection.
     */
    private void setupTabs() {
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        frameLayout.setVisibility(View.VISIBLE);
        conceptFragment = new FlashcardConceptListFragment();
        quizFragment = new FlashcardConceptListFragment();
        singleListFragment = new FlashcardConceptListFragment();
        List<Fragment> fragments = new ArrayList<>(2);
        fragments.add(conceptFragment); fragments.add(quizFragment);
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new TestPagerAdapter(getSupportFragmentManager(), this, fragments);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager, called once the listener is added, selects the first tab; that
        // selection is not tracked
        ignoreTabSelect = true;
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (ignoreTabSelect) {
                    ignoreTabSelect = false;
                } else if (tab != null) {
                    AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
                    builder.setCategory(AnalyticsEvent.EventCategory.FlashcardConceptList);
                    builder.setAction(AnalyticsEvent.EventAction.Selected);
                    builder.setTarget(AnalyticsEvent.EventTarget.Tab);
                    // Position 0 is reported as the Concept tab; any other position is reported as
                    // Quiz.
                    builder.addParam(AnalyticsEvent.EventParam.TabName, tab.getPosition() == 0 ? "Concept" : "Quiz");
                    eventTracker.track(builder.build());
                }
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        // The single-list fragment is committed into the frame only here. Later, showProblemLists
        // swaps only visibility and data.
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.fragment, singleListFragment);
        tx.commit();
    }

    /**
     * Example: 3 concept rows and 0 other rows show conceptProblems in the single list. 3 and 2
     * show both tabs. 0 and 0 leave the current layout and data unchanged.
     */
    protected void showProblemLists() {
        if( !conceptProblems.isEmpty() || !otherProblems.isEmpty() ) {
            // The outer check ensures one list has items, so tabs show when both lists have
            // items; otherwise the single list shows the one that has them.
            if (!otherProblems.isEmpty() && !conceptProblems.isEmpty()) {
                tabLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.GONE);
                conceptFragment.setConcepts(conceptProblems);
                quizFragment.setConcepts(otherProblems);
                // Tab titles read their counts back from the fragments, so they are refreshed only
                // after setConcepts.
                updateTabTitles();
            } else {
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                // One of the lists is empty here, so the other one is what gets shown.
                singleListFragment.setConcepts(otherProblems.isEmpty() ? conceptProblems : otherProblems);
            }
        }
    }

    private void syncOrLoadSubject() {
        // The request and subject are handed to the syncer before the staleness check; on a stale
        // result the load happens later, from onSyncComplete, not here.
        subjectSyncer.prepare(syncInfo, currentSubject);
        // When no sync is needed and currentSubject is null, neither branch runs and no progress
        // is shown.
        if( subjectSyncer.isSyncRequired(3600L) ) {
            Log2.info("sync required. showing dialog loading tests...");
            showProgress(R.string.progress_sync_concepts);
            subjectSyncer.sync();
        } else if( currentSubject != null ) {
            Log2.info("No sync required. Do something with data");
            showProgress(R.string.progress_loading);
            // This direct load passes null as the first argument, while the post-sync load in
            // onSyncComplete passes the current user id.
            problemLoader.loadProblems(null, currentSubject, "");
        }
    }

    /**
     * Either opens subject selection (unless it is skipped once) or starts an asynchronous subject
     * load whose result arrives in onSubjectLoaded.
     */
    private void loadStoredSubject() {
        if( problemSubjectId <= 0L ) {
            launchSubjectSelection();
        } else {
            Log2.info("problemSubjectId: %d", problemSubjectId);
            subjectStore.loadSubject(problemSubjectId);
        }
    }

    /**
     * Must run after injection in onCreate, because it registers on the injected repositories.
     * Each listener is stored in a field for removeListeners.
     */
    private void setupListeners() {
        subjectSyncListener = new SyncRepository.Listener<ProblemSubject>() {
            @Override public void onSyncProgress(int percent) { }

            @Override
            public void onSyncComplete(ProblemSubject data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The synced data argument is not read; problems are loaded for the field
                        // currentSubject, with the current user's id.
                        problemLoader.loadProblems(Session.getCurrentUserId(), currentSubject, "");
                    }
                });
            }

            @Override public void onSyncError(ProblemSubject currentSubject, final String message) {
                Log2.error("ProblemSubject sync error: %s", message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        AlertHelper.showAlert(FlashcardConceptListDrawerActivity.this, getString(R.string.title_activity_fc_by_concept), message, true);
                    }
                });
            }

            @Override public void onUnauthorized() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        AlertHelper.showAlert(FlashcardConceptListDrawerActivity.this, getString(R.string.title_activity_fc_by_concept), "User unauthorized", true);
                    }
                });
            }
        };
        subjectSyncer.addListener(subjectSyncListener);

        subjectStoreListener = new ProblemSubjectListener() {
            @Override public void onSubjectLoaded(final ProblemSubject subject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // currentSubject is assigned before syncOrLoadSubject because that method
                        // reads the field.
                        currentSubject = subject;
                        syncOrLoadSubject();
                    }
                });
            }

            @Override
            public void onError(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        AlertHelper.showAlert(FlashcardConceptListDrawerActivity.this, getString(R.string.title_activity_fc_by_concept), message, true);
                    }
                });
            }
        };
        subjectStore.addListener(subjectStoreListener);

        problemLoaderListener = new ProblemRepository.Listener() {
            @Override public void onProblemsLoaded(final List<ProblemItem> conceptProblems, final List<ProblemItem> otherProblems) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading or sync progress ends here; a list that gets rows shows its
                        // own until it is laid out.
                        dismissProgressDialog();
                        // Qualified with the activity name because the callback parameters shadow
                        // these fields.
                        FlashcardConceptListDrawerActivity.this.conceptProblems = conceptProblems;
                        FlashcardConceptListDrawerActivity.this.otherProblems = otherProblems;
                        Log2.info("otherProblems.size: %d", otherProblems.size());
                        Log2.info("conceptProblems.size: %d", conceptProblems.size());
                        showProblemLists();
                        if (awaitingLoad) {
                            awaitingLoad = false;
                            if ( searchInvoked ) {
                                // Replays the pending search, using searchInvoked and searchQuery
                                // from the base class, 500 ms after the lists are shown.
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

            @Override public void onProblemsLoaded(List<ProblemItem> problems) { }

            @Override public void onCardLoaded(Card card) { }

            @Override public void onStatusesLoaded(List<ProblemStatus> statuses) { }
        };
        problemLoader.addListener(problemLoaderListener);
    }

    /**
     * Opens SelectProblemSubjectActivity, passing section id 4, the drawer title and the
     * flashcards icon name as extras; the chosen subject comes back as a SubjectSelectedEvent.
     */
    private void launchSubjectSelection() {
        if( skipSelectSubject ) { // skipped once after an event without a subject
            skipSelectSubject = false;
        } else {
            Intent intent = new Intent(this, SelectProblemSubjectActivity.class);
            intent.putExtra("sectionId", 4);
            intent.putExtra("titleText", getString(R.string.drawer_flashcard_concept));
            intent.putExtra("titleSvgName", "flashcards.svg");
            startActivity(intent);
        }
    }

    /**
     * Called from onDestroy so the repositories stop calling into a destroyed activity.
     */
    private void removeListeners() {
        problemLoader.removeListener(problemLoaderListener);
        subjectSyncer.removeListener(subjectSyncListener);
        subjectStore.removeListener(subjectStoreListener);
    }

    /**
     * Writes each tab's count through a plurals resource, passing the count both as quantity and
     * as format argument. For example, a count of 1 picks the singular form with 1 filled in. Tabs
     * are styled even when the adapter does not exist yet.
     */
    private void updateTabTitles() {
        final TabLayout.Tab conceptTab;
        final TabLayout.Tab quizTab;

        if( pagerAdapter != null ) {
            pagerAdapter.setCounts(conceptFragment.getConceptCount(), quizFragment.getConceptCount());

            if( (conceptTab = tabLayout.getTabAt(0)) != null ) {
                conceptTab.setText(getResources().getQuantityString(R.plurals.tab_test_by_concept, conceptFragment.getConceptCount(), conceptFragment.getConceptCount()));
            }

            if( (quizTab = tabLayout.getTabAt(1)) != null ) {
                quizTab.setText(getResources().getQuantityString(R.plurals.tab_test_other, quizFragment.getConceptCount(), quizFragment.getConceptCount()));
            }
        }
        AlertHelper.styleTabs(tabLayout);
    }

    @Override public AppComponent getAppComponent() { return activityComponent; }

    @OnClick(R.id.call_vt) public void callVtClicked() {
        callTutoring(AnalyticsEvent.EventCategory.FlashcardConceptList);
    }

    /**
     * Order matters: views are bound before they are used, and injection happens before
     * setupListeners and before subjectStore is read for the last subject id.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(AnalyticsEvent.EventCategory.FlashcardConceptList);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flashcard_concept_list);
        ButterKnife.bind(this);

        if( Session.getCurrentUser() == null ) {
            finish();
        }

        setupDrawer(DrawerActivity.DrawerScreen.FlashcardConceptList);
        setupActionBarRes(R.string.drawer_flashcard_concept, "flashcards.svg");

        activityComponent = LearningToolsApplication.getInstance().getAppComponent().plus(new ActivityModule(this));
        activityComponent.inject(this);

        awaitingLoad = true;

        setupListeners();

        if (LearningToolsApplication.usesSubjectSelector()) {
            // In selector mode, the intent extra wins; otherwise the store's last subject id is
            // used.
            problemSubjectId = getIntent().getLongExtra("problemSubjectId", subjectStore.getLastSubjectId());
        }

        if( getSupportActionBar() != null ) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // The screen opens in single-list mode until a load with both kinds of problems switches
        // to tabs.
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        frameLayout.setVisibility(View.VISIBLE);

        setupTabs();
        // Registration lets onEvent receive SubjectSelectedEvent; onDestroy unregisters it.
        LearningToolsApplication.getInstance().getAppComponent().eventBus().register(this);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_only, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Detaches the repository listeners and releases whichever subject widget exists before
     * leaving the event bus.
     */
    @Override public void onDestroy() {
        removeListeners();
        if( subjectSelector != null ) {
            subjectSelector.release();
        }
        if( subjectPicker != null ) {
            subjectPicker.release();
        }

        LearningToolsApplication.getInstance().getAppComponent().eventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread. A null subject sets the skip flag. Without a subject selector
     * and with zero subjects, it hides the spinner and shows the no-subject area.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubjectSelectedEvent event) {
        if (event.subject != null) {
            clearSearch();
            setSpinnerVisible(true);
            noSubjectSelectedZone.setVisibility(View.GONE);
            // A chosen subject records its id and the app-wide current and last subject, and is
            // loaded.
            problemSubjectId = event.subject.getId();
            LearningToolsApplication.setCurrentProblemSubject(event.subject);
            LearningToolsApplication.setLastProblemSubject(event.subject);
            if (subjectPicker != null) subjectPicker.refresh();
            loadStoredSubject();
        } else {
            skipSelectSubject = true;
            if (!LearningToolsApplication.usesSubjectSelector() && LearningToolsApplication.getSubjectCount() == 0) {
                setSpinnerVisible(false);
                noSubjectSelectedZone.setVisibility(View.VISIBLE);
            }
            if (subjectPicker != null) subjectPicker.refresh();
        }
    }

    @OnClick(R.id.find_tutor) public void onFindTutorClicked() {
        navigateToFindTutor(pendingTarget);
    }

    /**
     * Runs only when a user is logged in. It builds the selector when usesSubjectSelector is true
     * and the picker otherwise.
     */
    @Override public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if( Session.getCurrentUser() != null ) {
            if (LearningToolsApplication.usesSubjectSelector()) {
                // The %s in the select-subject message is replaced by the target subject text, in
                // italics and the list detail colour.
                SpannableString formattedMessage = SpanFormatter.format(getString(R.string.message_select_subject),
                        new SpanFormatter.Arg(
                                "%s", getString(R.string.app_var_targetSubject),
                                new StyleSpan(Typeface.ITALIC),
                                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.ListItemDetailText))));
                selectSubjectText.setText(formattedMessage);
                subjectSelector = new SubjectSelector(this,
                        4,
                        getSpinner(),
                        selectSubjectText,
                        new SubjectSelector.Listener() {
                            // Dismissing the selector shows it again, unless the activity is
                            // already destroyed.
                            @Override public void onDismissed() {
                                runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        if (!isActivityDestroyed()) {
                                            subjectSelector.show();
                                        }
                                    }
                                });
                            }

                            // A null subject keeps the previous currentSubject. A load starts only
                            // when the selector reports no selected subject.
                            @Override public void onSubjectChanged(ProblemSubject subject) {
                                if( subject != null ) {
                                    currentSubject = subject;
                                }

                                if(!subjectSelector.hasSelectedSubject() ) {
                                    syncOrLoadSubject();
                                }
                            }

                            // A real selection is tracked, ends any search and loads the new
                            // subject; a null selection does nothing.
                            @Override public void onSubjectSelected(ProblemSubject subject) {
                                if( subject != null ) {
                                    AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
                                    builder.setCategory(AnalyticsEvent.EventCategory.FlashcardConceptList);
                                    builder.setAction(AnalyticsEvent.EventAction.Selected);
                                    builder.setTarget(AnalyticsEvent.EventTarget.Subject);
                                    builder.addParam(AnalyticsEvent.EventParam.SubjectName, subject.getName());
                                    eventTracker.track(builder.build());
                                    clearSearch();
                                    currentSubject = subject;
                                    syncOrLoadSubject();
                                }
                            }
                        });
                subjectSelector.show();
            } else {
                // Picker mode: both the changed and the selected callbacks go through
                // selectProblemSubject.
                subjectPicker = new SubjectPicker(
                        FlashcardConceptListDrawerActivity.this,
                        getSpinner(),
                        null,
                        new SubjectPicker.Listener() {
                            @Override
                            public void onSubjectChanged(ProblemSubject subject) {
                                selectProblemSubject(subject);
                            }

                            @Override
                            public void onSubjectSelected(ProblemSubject subject) {
                                selectProblemSubject(subject);
                            }
                        }
                );

                // -1 means the intent carried no override id.
                long overrideSubjectId = getIntent().getLongExtra("problemSubjectId", -1L);
                ProblemSubject subject;

                // An override id that the store knows becomes both the current and the last
                // subject. An unknown id leaves subject null.
                if (overrideSubjectId != -1L) {
                    subject = subjectStore.getSubject(overrideSubjectId);
                    if (subject != null) {
                        LearningToolsApplication.setCurrentProblemSubject(subject);
                        LearningToolsApplication.setLastProblemSubject(subject);
                        if (subjectPicker != null) subjectPicker.refresh();
                    }

                    if (subject != null) {
                        Log2.info("Override for last problem subject %d - %s", subject.getId(), subject.getName());
                    }
                } else {
                    subject = LearningToolsApplication.getLastProblemSubject();
                }

                if (subject != null) {
                    problemSubjectId = subject.getId();
                }

                // Example: override id 12 that is found sets problemSubjectId to 12 and starts no
                // load here. A null subject keeps problemSubjectId at its previous value (0 unless
                // set), and a subject with id -1 sets it to -1. In both cases loadStoredSubject
                // then opens selection.
                if( subject == null || subject.getId() < 0L ) {
                    loadStoredSubject();
                }
            }
        }
    }

    @Override public void onResume() {
        super.onResume();

        // Closes the screen when no user is logged in on return.
        if( Session.getCurrentUser() == null ) {
            finish();
        }
    }

    @OnClick(R.id.button_select_subject)
    protected void onSelectSubjectClicked() {
        // An explicit tap clears the skip flag so the selection screen always opens.
        skipSelectSubject = false;
        launchSubjectSelection();
    }

    /**
     * An id of -1 opens the selection screen. Any other id ends the search, becomes
     * problemSubjectId and the last subject, and is loaded through subjectStore.
     */
    private void selectProblemSubject(ProblemSubject subject) {
        if (subject.getId() == -1) {
            launchSubjectSelection();
        } else {
            clearSearch();
            skipSelectSubject = false;
            problemSubjectId = subject.getId();
            LearningToolsApplication.setLastProblemSubject(subject);
            loadStoredSubject();
        }
    }

    /**
     * Hides the spinner while the selector is showing; clearSearch shows it again. The search is
     * tracked with the subject name only when a subject is loaded.
     */
    @Override public void startSearch(String query) {
        super.startSearch(query);
        if(subjectSelector != null && subjectSelector.isShowing()) {
            getSpinner().setVisibility(View.GONE);
        }
        if( currentSubject != null ) {
            AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
            builder.setCategory(AnalyticsEvent.EventCategory.FlashcardConceptList);
            builder.setAction(AnalyticsEvent.EventAction.Search);
            builder.addParam(AnalyticsEvent.EventParam.SubjectName, currentSubject.getName());
            builder.addParam(AnalyticsEvent.EventParam.Value, query);
            eventTracker.track(builder.build());
        }
        // The title icon becomes a close icon during search; clearSearch puts the title icon
        // back.
        setTitleImage("x_in_circle.svg");
        // Tab titles are refreshed because the search can change the fragments' counts.
        updateTabTitles();
    }

    /**
     * Other destinations pass straight through to the base class with their extras untouched.
     */
    @Override public void navigateTo(Navigator.Destination destination, Bundle extras) {
        if( destination == Navigator.Destination.FlashcardConcept ) {
            if( extras == null ) {
                extras = new Bundle();
            }
            // FlashcardConcept screens receive the current title icon name as titleSvgName, and a
            // Bundle is created if none was passed.
            extras.putString("titleSvgName", getTitleSvgName());
        }
        super.navigateTo(destination, extras);
    }

}
