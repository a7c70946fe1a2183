/*
 * Runs a practice test screen. It hosts a PracticeTestFragment and gives it an activity-scoped
 * AppComponent. The back key and the Up button both open a quit dialog, which pauses the
 * fragment's progress and then quits, shows results or resumes, logging an analytics Quit event
 * for each choice. When the fragment asks the Navigator for TestResults, the parameters and
 * titleSvgName go to ResultsViewActivity and this activity finishes. The fields set in onCreate
 * are read later by the dialog and by navigateTo, so both depend on onCreate having run.
 */
package com.obvono.learningtools.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.fragment.PracticeTestFragment;

import unnamed.AnalyticsEvent;
import unnamed.AppComponent;
import unnamed.ActivityModule;
import androidx.fragment.app.FragmentTransaction;
import unnamed.AppComponentProvider;
import unnamed.Log2;
import unnamed.Navigator;
import unnamed.Session;

public class PracticeTestActivity extends VTActivity implements AppComponentProvider, Navigator {

    /**
     * Starts as PracticeTest and can be replaced by the "analyticsScreen" intent extra; it is the
     * category of every quit event sent from the dialog.
     */
    public AnalyticsEvent.EventCategory analyticsScreen;

    /**
     * Read from the intent in onCreate and added to the results bundle in navigateTo; it stays
     * null when the extra is absent.
     */
    public String titleSvgName = null;
    /**
     * Created in every onCreate; showQuitDialog and its click listener call it directly, so they
     * need onCreate to have run first.
     */
    public PracticeTestFragment practiceTestFragment;
    public AppComponent component;

    public PracticeTestActivity() {
        this.analyticsScreen = AnalyticsEvent.EventCategory.PracticeTest;
    }

    @Override
    public AppComponent getAppComponent() {
        return component;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the activity directly; the dialog choices and
        // navigateTo are the only ways out.
        showQuitDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_test);

        if (Session.getCurrentUser() == null) {
            finish();
        }

        // The extra must hold an EventCategory, or the cast throws ClassCastException.
        if (getIntent().hasExtra("analyticsScreen")) {
            analyticsScreen = (AnalyticsEvent.EventCategory) getIntent().getSerializableExtra("analyticsScreen");
        }
        setAnalyticsScreen(analyticsScreen);

        // Base-class flag, set before the action bar is reset below.
        hideAboutMenu = true;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        this.titleSvgName = getIntent().getStringExtra("titleSvgName");
        resetActionBar();

        setPageTitle(R.string.drawer_practice_test);

        // Build the component before the fragment is created; getAppComponent returns null before
        // this line and after onDestroy.
        component = LearningToolsApplication.getInstance().getAppComponent().plus(new ActivityModule(this));
        component.inject(this);

        practiceTestFragment = new PracticeTestFragment();
        // The fragment receives every intent extra, including titleSvgName and analyticsScreen.
        practiceTestFragment.setArguments(getIntent().getExtras());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in the container, so the view holds only the new
        // fragment.
        transaction.replace(R.id.fragment, practiceTestFragment);
        transaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        component = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is handled like back and is consumed here, so the base class never sees it.
        if (item.getItemId() == android.R.id.home) {
            showQuitDialog();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked again on every resume, so a user cleared while the activity was stopped also
        // closes it.
        if (Session.getCurrentUser() == null) {
            finish();
        }
    }

    /**
     * Not cancelable, so tapping outside does nothing; only a list choice closes the dialog.
     */
    public final void showQuitDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // Options: 0 = quit now, 1 = quit and see results, 2 = continue the test
        alertDialogBuilder.setTitle(R.string.test_confirm_quit_title)
                .setCancelable(false)
                .setItems(R.array.test_confirm_quit_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped entry in test_confirm_quit_options; all
                        // three branches log the same Quit action, and only the Value text
                        // differs.
                        if (which == 0) {
                            AnalyticsEvent.Builder eventBuilder = new AnalyticsEvent.Builder();
                            eventBuilder.setCategory(analyticsScreen);
                            eventBuilder.setAction(AnalyticsEvent.EventAction.Quit);
                            eventBuilder.addParam(AnalyticsEvent.EventParam.TestId, practiceTestFragment.getProblemId());
                            eventBuilder.addParam(AnalyticsEvent.EventParam.TestName, practiceTestFragment.getAnalyticsProblemName());
                            eventBuilder.addParam(AnalyticsEvent.EventParam.Value, "Quit Now");
                            eventBuilder.addParam(AnalyticsEvent.EventParam.TestTime, practiceTestFragment.getTotalTime());
                            eventTracker.track(eventBuilder.build());

                            Log2.info("quit now");
                            Toast.makeText(PracticeTestActivity.this, "Test ended.", Toast.LENGTH_SHORT).show();
                            // Progress is terminated before finish, after the event has already
                            // read the total time.
                            practiceTestFragment.terminateProgress();
                            finish();
                        } else if (which == 1) {
                            AnalyticsEvent.Builder eventBuilder = new AnalyticsEvent.Builder();
                            eventBuilder.setCategory(analyticsScreen);
                            eventBuilder.setAction(AnalyticsEvent.EventAction.Quit);
                            eventBuilder.addParam(AnalyticsEvent.EventParam.TestId, practiceTestFragment.getProblemId());
                            eventBuilder.addParam(AnalyticsEvent.EventParam.TestName, practiceTestFragment.getAnalyticsProblemName());
                            eventBuilder.addParam(AnalyticsEvent.EventParam.Value, "Quit and See Results");
                            eventBuilder.addParam(AnalyticsEvent.EventParam.TestTime, practiceTestFragment.getTotalTime());
                            eventTracker.track(eventBuilder.build());

                            Log2.info("quit and see results");
                            // Unlike index 0, the activity does not finish here.
                            practiceTestFragment.showResults(null);
                        } else if (which == 2) {
                            AnalyticsEvent.Builder eventBuilder = new AnalyticsEvent.Builder();
                            eventBuilder.setCategory(analyticsScreen);
                            eventBuilder.setAction(AnalyticsEvent.EventAction.Quit);
                            eventBuilder.addParam(AnalyticsEvent.EventParam.TestId, practiceTestFragment.getProblemId());
                            eventBuilder.addParam(AnalyticsEvent.EventParam.TestName, practiceTestFragment.getAnalyticsProblemName());
                            eventBuilder.addParam(AnalyticsEvent.EventParam.Value, "Continue");
                            eventBuilder.addParam(AnalyticsEvent.EventParam.TestTime, practiceTestFragment.getTotalTime());
                            eventTracker.track(eventBuilder.build());

                            dialog.dismiss();
                            // Undoes the pauseProgress call made before the dialog was shown.
                            practiceTestFragment.resumeProgress();
                        }
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // Paused before show, so the test time does not grow while the dialog is open; the time
        // read in each branch is the time at that pause.
        practiceTestFragment.pauseProgress();
        alertDialog.show();
    }

    @Override
    public void navigateTo(Navigator.Destination destination, Bundle parameters) {
        // Any other destination is ignored and the activity stays open.
        if (destination == Navigator.Destination.TestResults) {
            Intent intent = new Intent(this, ResultsViewActivity.class);

            //We need to pass the entire set of parameters from the incoming Bundle to the ResultsViewActivity
            if(parameters == null) {
                parameters = new Bundle();
            }

            //Add titleSvgName to parameters
            parameters.putString("titleSvgName", titleSvgName);

            intent.putExtras(parameters);
            startActivity(intent);

            // Finishing after startActivity means pressing back on the results screen does not
            // return to the test.
            finish();
        }
    }
}
