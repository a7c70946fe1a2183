/*
 * Shows the user's past test results in a list whose fields are bound by
 * TestTakenFragment_ViewBinding and whose two repositories are injected during onCreateView. Both
 * repository listeners are registered in onCreateView and removed in onDestroyView, so callbacks
 * only reach this fragment while its view exists. Every listener callback hops to the UI thread
 * before touching views. The loaded list is kept in allTests and any search result in
 * filteredTests, and rebuildAdapter, startSearch and clearSearch each build a fresh adapter from
 * one of them. Row and button clicks forward to the host activity only when it implements
 * Navigator or TutoringCaller.
 */
package com.obvono.learningtools.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.activity.SearchableDrawerActivity;
import com.obvono.learningtools.activity.VTActivity;
import com.obvono.learningtools.adapter.TestTakenAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import unnamed.ActivityModule;
import unnamed.AlertHelper;
import unnamed.AnalyticsEvent;
import unnamed.BaseFragment;
import unnamed.TutoringCaller;
import androidx.core.content.ContextCompat;
import unnamed.Flashcard;
import unnamed.Log2;
import unnamed.Navigator;
import unnamed.Session;
import unnamed.SpanFormatter;
import unnamed.StringSimilarity;
import unnamed.SyncRepository;
import unnamed.SyncRequest;
import unnamed.TestResultsRepository;
import unnamed.TestResult;
import unnamed.SearchableFragment;
import unnamed.User;

/**
 * Lists the tests the user has taken and lets the host activity filter them by a search query. On
 * resume it either syncs the results first or loads them straight from local storage. Both paths
 * end in onResultsLoaded.
 */
public class TestTakenFragment extends BaseFragment implements SearchableFragment {
    /**
     * Set by the view binding and set back to null by unbind, so these are null after
     * onDestroyView.
     */
    public ListView listView;
    public TextView emptyText;
    public View emptyView;

    // injected by the activity component
    @Inject public TestResultsRepository testResultsService;

    /**
     * Kept in a field so the same instance can be removed in onDestroyView.
     */
    public TestResultsRepository.Listener resultsListener;

    // injected by the activity component
    @Inject public SyncRepository<User> syncManager;
    public SyncRepository.Listener<User> syncListener;

    public Unbinder unbinder;
    public TestTakenAdapter adapter;
    public String screenTitle;
    /**
     * Full list from the last load; null until the first load, and startSearch ignores queries
     * while it is null.
     */
    public List<TestResult> allTests;
    /**
     * Null means no search is active; otherwise it holds the subset of allTests matching the last
     * query.
     */
    public List<TestResult> filteredTests;
    /**
     * Passed to the sync repository in onResume on every prepare call.
     */
    public final SyncRequest syncKey = new SyncRequest();

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        super.onCreateView( inflater, container, savedInstanceState );

        final View v = inflater.inflate( R.layout.fragment_tests_taken, container, false );

        unbinder = ButterKnife.bind( this, v );

        // Must run before the repositories are used below, since they are null until injected.
        LearningToolsApplication
                .getInstance()
                .getAppComponent()
                .plus( new ActivityModule( getActivity() ) )
                .inject( this );

        // the empty view stays hidden until the first results arrive
        listView.setEmptyView( emptyView );
        emptyView.setVisibility( View.GONE );
        emptyText.setText( "" );

        listView.addOnLayoutChangeListener( getLayoutChangeListener() );

        resultsListener = new TestResultsRepository.Listener() {
            @Override
            public void onResultsLoaded( final List<TestResult> tests ) {
                if ( getActivity() != null ) {
                    getActivity().runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            // The fragment can detach between posting and running, so this is
                            // checked again. getContext is needed for getString and ContextCompat
                            // below.
                            if ( getActivity() != null && getContext() != null ) {
                                hideProgressDialog();

                                // Stored so later searches and clearSearch can rebuild from the
                                // full list.
                                TestTakenFragment.this.allTests = tests;

                                // With the subject selector, the empty message is built from the
                                // targeted template and the target subject string, with italic and
                                // colour spans passed in the Arg.
                                if ( LearningToolsApplication.usesSubjectSelector() ) {
                                    SpannableString msg = SpanFormatter.format(
                                            getString( R.string.message_no_test_taken_targeted ),
                                            new SpanFormatter.Arg(
                                                    "%s",
                                                    getString( R.string.app_var_targetSubject ),
                                                    new StyleSpan( Typeface.ITALIC ),
                                                    new ForegroundColorSpan( ContextCompat.getColor( getContext(), R.color.ListItemDetailText ) )
                                            )
                                    );

                                    emptyText.setText( msg );
                                }
                                else {
                                    emptyText.setText( R.string.message_no_test_taken );
                                }

                                // AdapterView hides or shows this again itself from the adapter's
                                // count once rebuildAdapter sets the new adapter, so it only shows
                                // when the list is empty.
                                emptyView.setVisibility( View.VISIBLE );

                                // Search is offered only when there is at least one result; both
                                // null and an empty list disable it.
                                if ( getActivity() instanceof SearchableDrawerActivity ) {
                                    ( ( SearchableDrawerActivity )getActivity() ).setSearchEnabled(
                                            tests != null && !tests.isEmpty()
                                    );
                                }

                                // Uses filteredTests if a search ran while the view was gone, so
                                // that filter is applied to the new data.
                                rebuildAdapter();
                            }
                        }
                    } );
                }
            }

            @Override
            public void onError( final String message ) {
                // Logged before the activity check, so errors are recorded even when the fragment
                // is detached.
                Log2.error( "testResultsServiceError: %s", message );

                if ( getActivity() != null ) {
                    getActivity().runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            // As in onResultsLoaded, the fragment can detach before this runs.
                            if ( getActivity() == null ) {
                                return;
                            }

                            hideProgressDialog();

                            AlertHelper.showAlert(
                                    getActivity(),
                                    getString( R.string.title_activity_tests_taken ),
                                    message,
                                    true
                            );
                        }
                    } );
                }
            }
        };

        testResultsService.addListener( resultsListener );

        syncListener = new SyncRepository.Listener<User>() {
            // Progress updates are ignored; the progress dialog shown in onResume stays up until
            // completion or failure.
            @Override
            public void onSyncProgress( int percentComplete ) {
            }

            @Override
            public void onSyncComplete( User successfulDto ) {
                // A finished sync is followed by a local load, which in turn triggers
                // onResultsLoaded.
                if ( getActivity() != null ) {
                    getActivity().runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            Log2.info( "user test results sync complete.  load data..." );
                            showProgressDialog( R.string.progress_loading );
                            testResultsService.load( Session.getCurrentUserId() );
                        }
                    } );
                }
            }

            // On an unauthorized sync nothing is loaded, so the list keeps whatever it showed
            // before.
            @Override
            public void onUnauthorized() {
                if ( getActivity() != null ) {
                    getActivity().runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            Log2.error( "user test result sync unauthorized error" );
                        }
                    } );
                }
            }

            // As with onUnauthorized, no local load follows a failed sync and the error is only
            // logged.
            @Override
            public void onSyncError( User failedDto, final String errorMessage ) {
                if ( getActivity() != null ) {
                    getActivity().runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            Log2.error( "user test result sync error: %s", errorMessage );
                        }
                    } );
                }
            }
        };

        syncManager.addListener( syncListener );

        // Saved so clearSearch can restore the title after startSearch replaces it; the host is
        // assumed to be a VTActivity, or this cast throws.
        screenTitle = ( ( VTActivity )getActivity() ).getPageTitle();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log2.info( "onResume" );

        // Without a current user neither the sync nor the load runs, and no progress dialog
        // appears.
        if ( Session.getCurrentUser() != null ) {
            // The repository is prepared with the key and user before isSyncRequired is asked, on
            // every resume.
            syncManager.prepare( syncKey, Session.getCurrentUser() );

            // When this returns true, the results reach the screen only through onSyncComplete.
            if ( syncManager.isSyncRequired( 3600 ) ) {
                // perform a sync of the user's test results
                Log2.info( "User test results sync..." );
                showProgressDialog( R.string.progress_loading_test_results );
                syncManager.sync();
            }
            else {
                // user's test results are current,
                // therefore trigger load of data from local storage
                Log2.info( "No user test results sync required" );
                showProgressDialog( R.string.progress_loading );
                testResultsService.load( Session.getCurrentUserId() );
            }
        }
    }

    /**
     * Builds the adapter from the active filter if one exists, otherwise from the full list.
     */
    public final void rebuildAdapter() {
        showProgressDialog( R.string.progress_loading );

        // The flag is set every time the adapter is rebuilt.
        loading = true;

        // add tests to list
        adapter = new TestTakenAdapter(
                getContext(),
                R.layout.row_test_taken,
                filteredTests != null
                        ? filteredTests
                        : allTests
        );

        listView.setAdapter( adapter );

        // An empty list hides the progress dialog here; with rows, this method leaves the dialog
        // showing.
        if ( adapter.getCount() == 0 ) {
            hideProgressDialog();
        }
    }

    /**
     * Callbacks arriving after this point would otherwise touch views that unbind has set to null.
     */
    @Override
    public void onDestroyView() {
        // remove callbacks while view is destroyed (navigated from)
        syncManager.removeListener( syncListener );
        testResultsService.removeListener( resultsListener );

        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void startSearch( String query ) {
        Log2.info( "Performing search for %s", query );

        // Before the first load there is nothing to filter, so the query is dropped and no
        // analytics event is sent.
        if ( allTests == null ) {
            return;
        }

        AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
        builder.setCategory( AnalyticsEvent.EventCategory.TestTakenList );
        builder.setAction( AnalyticsEvent.EventAction.Search );
        builder.addParam( AnalyticsEvent.EventParam.Value, query );
        analyticsTracker.track( builder.build() );

        ( ( VTActivity )getActivity() ).setPageTitle( getString( R.string.title_searched, query ) );

        // Rebuilt on each query, so results never add up across searches.
        filteredTests = new ArrayList<>();

        // The query and each name are lower-cased with the default locale, so matching ignores
        // case.
        String lowerQuery = query.toLowerCase();

        StringSimilarity stringMatcher = new StringSimilarity();

        // filter by query string
        for ( TestResult tt : allTests ) {
            // Results without a problem have no name to match and are left out of the filter.
            Flashcard practiceTest = tt.getProblem();

            if ( practiceTest == null ) {
                continue;
            }

            String testName = practiceTest.getName().toLowerCase();

            // check whether the name contains the query
            if ( testName.contains( lowerQuery ) ) {
                filteredTests.add( tt );
                continue;
            }

            // check each word for a match
            String[] words = testName.split( " " );

            // A result is added when any one word scores above 0.7 against the whole query; the
            // break keeps a result from being added twice.
            for ( String word : words ) {
                double sim = stringMatcher.similarity( word, lowerQuery );

                if ( sim > 0.7 ) {
                    filteredTests.add( tt );
                    break;
                }
            }
        }

        // Without a view the filter is kept for rebuildAdapter, which the next load calls.
        if ( listView == null ) {
            return;
        }

        // The empty message names the query, so an empty filtered list explains why it is empty.
        emptyText.setText( getString( R.string.message_no_test_filter, query ) );

        // filtered adapter
        adapter = new TestTakenAdapter(
                getContext(),
                R.layout.row_test_taken,
                filteredTests
        );

        listView.setAdapter( adapter );
    }

    @Override
    public void clearSearch() {
        if ( getActivity() != null ) {
            ( ( VTActivity )getActivity() ).setPageTitle( screenTitle );
        }

        filteredTests = null;

        emptyText.setText( R.string.message_no_test_taken );

        // When nothing has loaded yet, the current adapter is left as it is.
        if ( allTests != null ) {
            // unfiltered adapter
            adapter = new TestTakenAdapter(
                    getContext(),
                    R.layout.row_test_taken,
                    allTests
            );

            listView.setAdapter( adapter );
        }
    }

    /**
     * Called by the view binding's item click listener with the tapped row's position in the
     * current adapter, filtered or not.
     */
    public void onTestTakenListClicked( int position ) {
        // build the arguments for the results screen of the selected test
        TestResult testTaken = adapter.getItem( position );

        // Rows with no item or no problem are ignored, since the bundle needs the problem's name
        // and type.
        if ( testTaken != null && testTaken.getProblem() != null ) {
            long respondentId = testTaken.getRespondentId();

            Bundle b = new Bundle();
            b.putString( "subtitleText", adapter.getSubtitleText( position ) );
            b.putBoolean( "showRetake", true );
            // The results screen reads these keys from the bundle; the analytics category depends
            // on whether the problem is a diagnostic test.
            b.putLong( "problemId", testTaken.getProblemId() );
            b.putString( "problemName", testTaken.getProblem().getName() );
            b.putLong( "problemRespondentId", respondentId );
            b.putString( "titleSvgName", "tests_taken.svg" );
            b.putSerializable(
                    "analyticsScreen",
                    testTaken.getProblem().getType() == Flashcard.TYPE_DIAGNOSTIC ? AnalyticsEvent.EventCategory.DiagnosticTest
                            : AnalyticsEvent.EventCategory.PracticeTest
            );

            // go to the analysis screen for the test previously taken
            if ( getActivity() instanceof Navigator ) {
                // The selection is tracked only when navigation can happen, so no event is sent
                // without a Navigator host.
                AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
                builder.setCategory( AnalyticsEvent.EventCategory.TestTakenList );
                builder.setAction( AnalyticsEvent.EventAction.Selected );
                builder.setTarget( AnalyticsEvent.EventTarget.Test );
                builder.addParam( AnalyticsEvent.EventParam.TestId, testTaken.getProblemId() );
                builder.addParam( AnalyticsEvent.EventParam.TestName, testTaken.getProblem().getName() );
                analyticsTracker.track( builder.build() );

                ( ( Navigator )getActivity() ).navigateTo( Navigator.Destination.TestResults, b );
            }
        }
    }

    /**
     * These click handlers are wired by the view binding and do nothing when the host lacks the
     * needed interface.
     */
    public void onPracticeClicked() {
        if ( getActivity() instanceof Navigator ) {
            ( ( Navigator )getActivity() ).navigateTo( Navigator.Destination.PracticeTestList, null );
        }
    }

    public void onDiagnosticClicked() {
        if ( getActivity() instanceof Navigator ) {
            ( ( Navigator )getActivity() ).navigateTo( Navigator.Destination.DiagnosticTestList, null );
        }
    }

    public void callVtClicked() {
        if ( getActivity() instanceof TutoringCaller ) {
            ( ( TutoringCaller )getActivity() ).callTutoring( AnalyticsEvent.EventCategory.TestTakenList );
        }
    }

    /**
     * As with row clicks, the event is tracked only when the host can navigate.
     */
    public void findTutorClicked() {
        if ( getActivity() instanceof Navigator ) {
            AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
            builder.setCategory( AnalyticsEvent.EventCategory.TestTakenList );
            builder.setAction( AnalyticsEvent.EventAction.Selected );
            builder.setTarget( AnalyticsEvent.EventTarget.FindTutor );
            analyticsTracker.track( builder.build() );

            ( ( Navigator )getActivity() ).navigateTo( Navigator.Destination.FindTutor, null );
        }
    }
}
