/*
 * Shows the concept list for one chosen subject in a drawer screen. onCreate injects the
 * repositories, registers the sync and concept listeners, installs a new LearnConceptListFragment
 * and subscribes to the event bus. onPostCreate then builds either the selector or the picker. A
 * choice from the picker or from a SubjectSelectedEvent sets problemSubjectId and goes through
 * openSubjectSelection. That method either opens the selection screen or loads the stored subject
 * after a delay, and onSubjectLoaded hands the result to syncSubjectData. Every repository
 * callback posts its work to the UI thread, and onDestroy removes the listeners and the bus
 * subscription that onCreate added.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.fragment.LearnConceptListFragment;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityModule;
import unnamed.AlertHelper;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsEvent.EventAction;
import unnamed.AnalyticsEvent.EventCategory;
import unnamed.AnalyticsEvent.EventParam;
import unnamed.AnalyticsEvent.EventTarget;
import unnamed.AppComponent;
import unnamed.AppComponentProvider;
import unnamed.Log2;
import unnamed.Navigator;
import unnamed.ProblemSubject;
import unnamed.ProblemSubjectListener;
import unnamed.Session;
import unnamed.SpanFormatter;
import unnamed.SubjectNode;
import unnamed.SubjectPicker;
import unnamed.SubjectRepository;
import unnamed.SubjectSelectedEvent;
import unnamed.SubjectSelector;
import unnamed.SyncRepository;
import unnamed.SyncRequest;

/**
 * Concept list for one subject. With usesSubjectSelector() the subject comes from a SubjectSelector
 * over the spinner. Otherwise it comes from a SubjectPicker plus SelectProblemSubjectActivity.
 * Either way a chosen subject reaches syncSubjectData, which syncs or loads and then fills
 * conceptFragment from onConceptsLoaded.
 */
public class LearnConceptListDrawerActivity extends SearchableDrawerActivity
implements Navigator, AppComponentProvider
{
    /**
     * Bound by ButterKnife.bind in onCreate and given the styled prompt in onPostCreate when the
     * selector is used.
     */
    public TextView       selectSubjectText;
    /**
     * Shown by onEvent only for a null subject in picker mode when the app has zero subjects.
     * Hidden again when any subject is selected.
     */
    public LinearLayout   noSubjectSelectedZone;

    public LearnConceptListFragment  conceptFragment;
    public SubjectSelector           subjectSelector;
    public SubjectPicker             subjectPicker;
    public ProblemSubject            problemSubject;
    /**
     * A value of 0 or less means there is no stored subject, so openSubjectSelection opens the
     * selection screen instead of loading. It is set from the intent or the last subject in
     * onCreate (selector mode), from the override in onPostCreate, and on every selection.
     */
    public long                      problemSubjectId = 0L;
    /**
     * Set when a SubjectSelectedEvent carries no subject. The next openSubjectSelectionScreen call
     * consumes it and returns without opening anything. handleSubjectSelected and
     * onSelectSubjectClicked clear it.
     */
    public boolean                   skipNextSelection = false;
    @Inject
    public SubjectRepository         conceptLoader;
    public SubjectRepository.Listener conceptListener;
    @Inject
    public SyncRepository<ProblemSubject>        subjectSyncManager;
    /**
     * One request object is reused, and syncSubjectData re-prepares it for the current subject on
     * each call.
     */
    public final SyncRequest         syncState              = new SyncRequest();
    public SyncRepository.Listener<ProblemSubject>     subjectSyncListener;
    /**
     * Returns the activity-scoped component built in onCreate. It is null after onDestroy.
     */
    @Override public AppComponent getAppComponent() { return activityComponent; }
    public AppComponent activityComponent;

    // ----------------------------------------------------------------------------------------
    @Override public void onPostCreate(Bundle savedInstanceState)
    {
        // Runs after onCreate, so the bound views, the injected conceptLoader and the registered
        // listeners already exist here.
        super.onPostCreate(savedInstanceState);

        if (LearningToolsApplication.usesSubjectSelector())
        {
            // Replaces "%s" in the select-subject message with the target subject name, set in
            // italics and in the detail text colour.
            SpannableString spnPromo = SpanFormatter.format(
                getString(R.string.message_select_subject),
                new SpanFormatter.Arg("%s", getString(R.string.app_var_targetSubject),
                        new StyleSpan(Typeface.ITALIC),
                        new ForegroundColorSpan(ContextCompat.getColor(this, R.color.ListItemDetailText))));
            selectSubjectText.setText(spnPromo);

            subjectSelector = new SubjectSelector(this, 3, getSpinner(), selectSubjectText, new SubjectSelector.Listener()
            {
                // A non-null selection is tracked, ends any search and syncs right away, without
                // the delayed load that openSubjectSelection uses. A null selection does nothing.
                @Override public void onSubjectSelected(ProblemSubject subject)
                {
                    if (subject != null)
                    {
                        AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
                        builder.setCategory(EventCategory.LearnConceptList);
                        builder.setAction(EventAction.Selected);
                        builder.setTarget(EventTarget.Subject);
                        builder.addParam(EventParam.SubjectName, subject.getName());
                        eventTracker.track(builder.build());

                        clearSearch();
                        problemSubject = subject;
                        syncSubjectData();
                    }
                }

                // The sync runs only while the selector is hidden. A null subject keeps the
                // previous problemSubject, so the sync then acts on the older subject, or on null
                // if none was ever set.
                @Override public void onSubjectChanged(ProblemSubject subject)
                {
                    if (subject != null)
                    {
                        problemSubject = subject;
                    }
                    if (!subjectSelector.isShowing())
                    {
                        syncSubjectData();
                    }
                }

                // The selector is shown again on the UI thread after each dismissal unless the
                // activity is already destroyed.
                @Override public void onDismissed()
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override public void run()
                        {
                            if (!isActivityDestroyed())
                            {
                                subjectSelector.show();
                            }
                        }
                    });
                }
            });
            subjectSelector.show();
        }
        else
        {
            // Both picker callbacks take the same path through handleSubjectSelected.
            subjectPicker = new SubjectPicker(this, getSpinner(), null, new SubjectPicker.Listener()
            {
                @Override public void onSubjectSelected(ProblemSubject subject)
                {
                    handleSubjectSelected(subject);
                }
                @Override public void onSubjectChanged(ProblemSubject subject)
                {
                    handleSubjectSelected(subject);
                }
            });

            // -1 means the intent carried no id, and the last stored subject is used instead.
            long priorProblemSubjectId = getIntent().getLongExtra("problemSubjectId", -1);
            ProblemSubject problemSubjectOverride = null;
            if (priorProblemSubjectId != -1)
            {
                // A subject found by id becomes both the last and the current subject, and the
                // picker refreshes to show it. If the lookup returns null, the override stays null
                // and selection opens further down.
                problemSubjectOverride = conceptLoader.getSubject(priorProblemSubjectId);
                if (problemSubjectOverride != null)
                {
                    LearningToolsApplication.setLastProblemSubject(problemSubjectOverride);
                    LearningToolsApplication.setCurrentProblemSubject(problemSubjectOverride);
                    if (subjectPicker != null)
                    {
                        subjectPicker.refresh();
                    }
                }
                if (problemSubjectOverride != null)
                {
                    Log2.debug("Override for last problem subject %d - %s", problemSubjectOverride.getId(), problemSubjectOverride.getName());
                }
            }
            else
            {
                problemSubjectOverride = LearningToolsApplication.getLastProblemSubject();
            }

            if (problemSubjectOverride != null)
            {
                // problemSubjectId changes only when a subject was found. Otherwise it keeps its
                // field value of 0, because onCreate sets it only in selector mode.
                problemSubjectId = problemSubjectOverride.getId();
            }

            // In both cases problemSubjectId ends up 0 or negative. For example, a null override
            // leaves 0 and an override with id -1 leaves -1. openSubjectSelection then opens the
            // selection screen rather than loading.
            if (problemSubjectOverride == null || problemSubjectOverride.getId() < 0)
            {
                Log2.debug("lastProblemSubject is null or exists but does not have a valid id, loadProblemSubject");
                openSubjectSelection();
            }
        }
    }

    // ----------------------------------------------------------------------------------------
    @Override public void clearSearch()
    {
        // Acts only while a search is active, which a title icon name marks. Restores the title,
        // the title icon and the spinner that startSearch hid.
        if (getTitleSvgName() != null)
        {
            setPageTitle(getString(R.string.drawer_learn_concept));
            setTitleImage(getTitleSvgName());
            super.clearSearch();

            // restore spinner
            if (subjectSelector != null && subjectSelector.isShowing())
            {
                // The spinner returns only in selector mode while the selector is showing. This
                // mirrors the hide in startSearch.
                getSpinner().setVisibility(View.VISIBLE);
            }
        }
    }

    // ----------------------------------------------------------------------------------------
    @Override public void startSearch(String query)
    {
        super.startSearch(query);

        // hide spinner
        if (subjectSelector != null && subjectSelector.isShowing())
        {
            // The spinner is hidden during a search only when the selector is showing.
            getSpinner().setVisibility(View.GONE);
        }

        // The title svg becomes x_in_circle.svg, and onTitleClick ends the search.
        setTitleImage("x_in_circle.svg");

        // A search is tracked only once a subject is set, with the subject name and the query
        // text.
        if (problemSubject != null)
        {
            AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
            builder.setCategory(EventCategory.LearnConceptList);
            builder.setAction(EventAction.Search);
            builder.addParam(EventParam.SubjectName, problemSubject.getName());
            builder.addParam(EventParam.Value, query);
            eventTracker.track(builder.build());
        }
    }

    @Override public void onTitleClick()
     {
         clearSearch();
     }

    // ----------------------------------------------------------------------------------------
    @Override public void onCreate(Bundle savedInstanceState)
    {
        setAnalyticsScreen(EventCategory.LearnConceptList);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_learn_concept_list);
        // finish() only schedules the close, so the rest of onCreate still runs for this call.
        if (Session.getCurrentUser() == null)
        {
            finish();
        }

        // Binding comes after setContentView, so the views it looks up exist.
        ButterKnife.bind(this);

        setupDrawer(DrawerActivity.DrawerScreen.LearnConceptList);
        setupActionBarRes(R.string.drawer_learn_concept, "concept.svg");

        // Injection must come before getLastSubjectId and registerCallbacks, which use the
        // injected repositories.
        activityComponent = LearningToolsApplication.getInstance().getAppComponent().plus(new ActivityModule(this));
        activityComponent.inject(this);

        if (LearningToolsApplication.usesSubjectSelector())
        {
            // In selector mode the id is the intent extra, or the repository's last subject id
            // when the extra is absent. This needs conceptLoader, injected just above.
            problemSubjectId = getIntent().getLongExtra("problemSubjectId", conceptLoader.getLastSubjectId());
        }

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Listeners are registered before onPostCreate can start any load or sync, so no result is
        // missed.
        registerCallbacks();

        FragmentManager fm = getSupportFragmentManager();
        // A fresh fragment replaces whatever sits in R.id.fragment on every onCreate.
        // onConceptsLoaded writes into this instance.
        conceptFragment = new LearnConceptListFragment();
        FragmentTransaction ft = fm.beginTransaction();
        {
            ft.replace(R.id.fragment, conceptFragment);
        }
        ft.commit();
        // Subscribes to SubjectSelectedEvent for onEvent. onDestroy unregisters it.
        LearningToolsApplication.getInstance().getAppComponent().eventBus().register(this);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_search_only, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // ----------------------------------------------------------------------------------------
    @Override public void onDestroy()
    {
        // Removing the listeners first stops repository callbacks from reaching this activity
        // while it is destroyed.
        unregisterCallbacks();
        activityComponent = null;
        if (subjectSelector != null)
        {
            // The selector exists only in selector mode, hence the null check.
            subjectSelector.release();
        }
        LearningToolsApplication.getInstance().getAppComponent().eventBus().unregister(this);
        super.onDestroy();
    }

    // ----------------------------------------------------------------------------------------
    public final void registerCallbacks()
    {
        // Each callback below posts to the UI thread, because dialogs and alerts are shown from
        // it.
        subjectSyncListener = new SyncRepository.Listener<ProblemSubject>()
        {
            @Override public void onUnauthorized()
            {
                LearnConceptListDrawerActivity.this.runOnUiThread(new Runnable()
                {
                    @Override public void run()
                    {
                        dismissProgressDialog();
                        AlertHelper.showAlert(LearnConceptListDrawerActivity.this,
                            LearnConceptListDrawerActivity.this.getString(R.string.title_dialog_error), "Unauthorized!", true);
                    }
                });
            }

            @Override public void onSyncProgress(int progress)
            {   // NOOP please
            }

            @Override public void onSyncError(ProblemSubject subject, final String errorMsg)
            {
                LearnConceptListDrawerActivity.this.runOnUiThread(new Runnable()
                {
                    @Override public void run()
                    {
                        dismissProgressDialog();
                        AlertHelper.showAlert(LearnConceptListDrawerActivity.this,
                                LearnConceptListDrawerActivity.this.getString(R.string.title_dialog_error), errorMsg, true);
                    }
                });
            }

            // Loads concepts for the problemSubject field, not for the subject passed in. The sync
            // therefore ends in the same concept load as the no-sync branch of syncSubjectData.
            @Override public void onSyncComplete(ProblemSubject subject)
            {
                LearnConceptListDrawerActivity.this.runOnUiThread(new Runnable()
                {
                    @Override public void run()
                    {
                        Log2.debug("Sync Comp: Showing progress dialog");
                        LearnConceptListDrawerActivity.this.showProgress(R.string.progress_loading_concepts);
                        conceptLoader.loadConcepts(problemSubject);
                    }
                });
            }
        };
        subjectSyncManager.addListener(subjectSyncListener);
        // A ProblemSubjectListener stored in the SubjectRepository.Listener field and registered
        // with conceptLoader.
        conceptListener = new ProblemSubjectListener()
        {
            @Override public void onError(final String message)
            {
                LearnConceptListDrawerActivity.this.runOnUiThread(new Runnable()
                {
                    @Override public void run()
                    {
                        dismissProgressDialog();
                        AlertHelper.showAlert(LearnConceptListDrawerActivity.this,
                            LearnConceptListDrawerActivity.this.getString(R.string.title_dialog_error),
                                message, true);
                    }
                });
            }

            // Completes the delayed loadSubject from openSubjectSelection: the loaded subject
            // becomes current and is then synced or loaded.
            @Override public void onSubjectLoaded(final ProblemSubject subject)
            {
                LearnConceptListDrawerActivity.this.runOnUiThread(new Runnable()
                {
                    @Override public void run()
                    {
                        problemSubject = subject;
                        syncSubjectData();
                    }
                });
            }

            @Override public void onConceptsLoaded(final List<SubjectNode> subjectNodes)
            {
                LearnConceptListDrawerActivity.this.runOnUiThread(new Runnable()
                {
                    @Override public void run()
                    {
                        Log2.debug("onConcept subject callback -> calling setSubjectNode");
                        // This is the end of the sync-or-load path, where the fragment receives
                        // the concept nodes.
                        conceptFragment.setSubjectNodes(subjectNodes);
                    }
                });
            }
        };
        conceptLoader.addListener(conceptListener);
    }

    public final void unregisterCallbacks()
    {
        // Removes exactly the two listener instances that registerCallbacks added.
        conceptLoader.removeListener(conceptListener);
        subjectSyncManager.removeListener(subjectSyncListener);
    }

    // ----------------------------------------------------------------------------------------
    public final void openSubjectSelection()
    {
        // For example, an id of 0 opens the selection screen, while an id of 42 shows progress and
        // loads subject 42 after 500 ms.
        if (problemSubjectId <= 0)
        {
            openSubjectSelectionScreen();
        }
        else
        {
            showProgress(R.string.progress_loading);
            // load the stored subject after a short delay
            final Handler h = new Handler();
            // The runnable reads problemSubjectId when it runs, not when it is posted. A selection
            // made within the 500 ms therefore changes which id is loaded.
            h.postDelayed(new Runnable()
            {
                @Override public void run()
                {
                    // Checked for null at run time, 500 ms after posting.
                    SubjectRepository loader = conceptLoader;
                    if (loader != null)
                    {
                        loader.loadSubject(problemSubjectId);
                    }
                }
            }, 500);
        }
    }

    /**
     * A pending skip is cleared here and nothing opens. The extras carry sectionId 3, the title
     * and the current title svg name.
     */
    public final void openSubjectSelectionScreen()
    {
        // a subject event without a subject suppresses the next selection screen
        if (skipNextSelection)
        {
            skipNextSelection = false;
            return;
        }
        Intent intent = new Intent(this, SelectProblemSubjectActivity.class);
        intent.putExtra("sectionId", 3);
        intent.putExtra("titleText", getString(R.string.drawer_learn_concept));
        intent.putExtra("titleSvgName", getTitleSvgName());
        startActivity(intent);
    }

    // ----------------------------------------------------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubjectSelectedEvent event)
    {
        ProblemSubject selectedSubject = event.subject;
        // A real subject ends the search, shows the spinner, hides the empty zone and is stored as
        // both last and current. openSubjectSelection then loads it when its id is above 0, or
        // reopens the screen otherwise.
        if (selectedSubject != null)
        {
            clearSearch();
            setSpinnerVisible(true);
            noSubjectSelectedZone.setVisibility(View.GONE);
            problemSubjectId = selectedSubject.getId();
            LearningToolsApplication.setLastProblemSubject(selectedSubject);
            LearningToolsApplication.setCurrentProblemSubject(selectedSubject);

            if (subjectPicker != null)
            {
                subjectPicker.refresh();
            }
            openSubjectSelection();
        }
        else
        {
            // The next selection-screen request is swallowed. In picker mode with zero subjects
            // the spinner is hidden and the empty zone is shown.
            skipNextSelection = true;
            if (!LearningToolsApplication.usesSubjectSelector() && LearningToolsApplication.getSubjectCount() == 0)
            {
                setSpinnerVisible(false);
                noSubjectSelectedZone.setVisibility(View.VISIBLE);
            }

            if (subjectPicker != null)
            {
                subjectPicker.refresh();
            }
        }
    }

    public void callVtClicked()
    {
        callTutoring(EventCategory.LearnConceptList);
    }

    public void onFindTutorClicked()
    {
        navigateToFindTutor(pendingTarget);
    }

    public void onSelectSubjectClicked()
    {
        // Clears any pending skip, so the button always opens the selection screen.
        skipNextSelection = false;
        openSubjectSelectionScreen();
    }

    // ----------------------------------------------------------------------------------------
    public final void syncSubjectData()
    {
        // prepare must run before isSyncRequired and sync, which act on syncState for
        // problemSubject. Both branches show progress first. The concepts arrive through
        // onConceptsLoaded, and the error callbacks dismiss the dialog.
        subjectSyncManager.prepare(syncState, problemSubject);

        // The sync branch ends in onSyncComplete loading the concepts. The other branch loads them
        // directly.
        boolean syncRequired = subjectSyncManager.isSyncRequired(3600);

        if (syncRequired)
        {
            Log2.debug("sync required. showing dialog sync subject data... progress dialog");
            showProgress(R.string.progress_sync_concepts);
            subjectSyncManager.sync();
        }
        else
        {
            Log2.debug("No sync required. Do something with data... progress dialog");
            showProgress(R.string.progress_loading_concepts);
            conceptLoader.loadConcepts(problemSubject);
        }
    }
    // ----------------------------------------------------------------------------------------
    public final void handleSubjectSelected(ProblemSubject chosenSubject)
    {
        // An id of -1 marks an entry that opens the selection screen instead of selecting
        // anything.
        if (chosenSubject.getId() == -1)
        {
            openSubjectSelectionScreen();
            return;
        }

        // Clears a pending skip and sets the subject as current only, unlike onEvent, which also
        // stores it as last. openSubjectSelection then loads it after the delay.
        clearSearch();
        skipNextSelection = false;
        problemSubjectId = chosenSubject.getId();
        LearningToolsApplication.setCurrentProblemSubject(chosenSubject);
        openSubjectSelection();
    }
}
