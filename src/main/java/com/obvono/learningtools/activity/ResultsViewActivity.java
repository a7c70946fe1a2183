/*
 * Hosts the test results screen by placing a ResultsViewFragment that receives the launching
 * intent's extras unchanged. onCreate also reads the title, subtitle and retake flag from that
 * intent and builds a component for this activity, which getAppComponent hands out. The fragment
 * and the bound buttons call back through navigateTo, onFindTutorClicked and callVtClicked, and
 * each of these logs an analytics event before starting another screen. The retake menu action
 * relaunches PracticeTestActivity with the same extras plus isRetake, and when that request
 * returns, whatever its result, this screen finishes.
 */
package com.obvono.learningtools.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.fragment.ResultsViewFragment;

import unnamed.ActivityModule;
import unnamed.AnalyticsEvent;
import unnamed.AppComponent;
import androidx.fragment.app.FragmentTransaction;
import unnamed.AppComponentProvider;
import unnamed.Navigator;
import unnamed.Session;

public class ResultsViewActivity extends VTActivity implements AppComponentProvider, Navigator {
    /**
     * Created anew in every onCreate, so after recreation it refers to the fragment that just
     * replaced whatever was in the container; the share action reaches the fragment through it.
     */
    public ResultsViewFragment resultsFragment;
    /**
     * Taken from the "showRetake" extra, false when absent; onPrepareOptionsMenu uses it to show
     * or hide the retake item.
     */
    public boolean showRetake;


    public AppComponent mComponent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the screen category is already in place when the base
        // class setup runs.
        setAnalyticsScreen(AnalyticsEvent.EventCategory.TestResults);

        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind, because the binding looks up find_tutor
        // and call_vt in it and throws if either is missing.
        setContentView(R.layout.activity_results_view);
        if (Session.getCurrentUser() == null) { finish(); }
        ButterKnife.bind(this);

        // The component is built for this activity around this instance. getAppComponent returns it
        // and onDestroy drops it.
        mComponent = LearningToolsApplication.getInstance().getAppComponent().plus(new ActivityModule(this));
        // Fills this activity's injected fields from the component that was just built.
        mComponent.inject(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        resetActionBar();

        // Both extras are optional; without titleSvgName the practice-tests image is shown.
        if (getIntent().getStringExtra("subtitleText") != null) {
            setSubtitle(getIntent().getStringExtra("subtitleText"));
        }
        if (getIntent().getStringExtra("titleSvgName") != null) {
            setTitleImage(getIntent().getStringExtra("titleSvgName"));
        } else {
            setTitleImage("practice_tests.svg");
        }

        showRetake = getIntent().getBooleanExtra("showRetake", false);

        resultsFragment = new ResultsViewFragment();

        // The fragment gets the activity's own extras bundle, so it sees every key the caller
        // passed.
        resultsFragment.setArguments(getIntent().getExtras());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace rather than add, so that after recreation the fragment already in the container
        // is swapped out instead of a second one being stacked over it.
        transaction.replace(R.id.fragment, resultsFragment);
        transaction.commit();
    }


    @Override
    public AppComponent getAppComponent() {
        return mComponent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_results_view, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mComponent = null;
    }

    /**
     * Logs the tap, then opens MainActivity; with CLEAR_TOP plus SINGLE_TOP an existing
     * MainActivity in the task has the activities above it closed, this one included, and gets the
     * intent in onNewIntent, where targetName "FindTutor" selects the page.
     */
    public void onFindTutorClicked() {
        eventTracker.track(new AnalyticsEvent.Builder()
                .setCategory(AnalyticsEvent.EventCategory.TestResults)
                .setAction(AnalyticsEvent.EventAction.Selected)
                .setTarget(AnalyticsEvent.EventTarget.FindTutor)
                .build());
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("targetName", "FindTutor");
        startActivity(intent);
    }

    public void callVtClicked() {
        callTutoring(AnalyticsEvent.EventCategory.TestResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share is handed to the fragment; the false argument is passed on as is.
        if (item.getItemId() == R.id.action_share) {
            resultsFragment.shareResults(false);
            return true;
        }
        if (item.getItemId() == R.id.action_retake) {
            // The launch extras are copied into a new bundle so the retaken test gets the same
            // arguments, with isRetake added on top.
            Bundle bundle = new Bundle();
            bundle.putAll(getIntent().getExtras());
            bundle.putBoolean("isRetake", true);

            Intent intent = new Intent(this, PracticeTestActivity.class);
            intent.putExtras(bundle);
            // Request code 1 is the one onActivityResult checks for.
            startActivityForResult(intent, 1);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for request 1, including a cancel, closes this screen, so leaving the retaken
        // test lands below these results rather than back on them.
        if (requestCode == 1) {
            finish();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // action_retake comes from menu_results_view, inflated in onCreateOptionsMenu, so findItem
        // finds it here.
        MenuItem retakeItem = menu.findItem(R.id.action_retake);
        retakeItem.setVisible(showRetake);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void navigateTo(Navigator.Destination destination, Bundle extras) {
        // The question of the day takes its own path: it forwards only the caller's extras, closes
        // this screen and sets no result.
        if (destination == Navigator.Destination.QuestionDay) {
            Intent intent = new Intent(this, QuestionDayActivity.class);
            if (extras != null) { intent.putExtras(extras); }
            eventTracker.track(new AnalyticsEvent.Builder()
                    .setCategory(AnalyticsEvent.EventCategory.TestResults)
                    .setAction(AnalyticsEvent.EventAction.Selected)
                    .setTarget(AnalyticsEvent.EventTarget.Resources)
                    .addParam(AnalyticsEvent.EventParam.Type, AnalyticsEvent.EventCategory.QuestionOfDay.getValue())
                    .build());
            startActivity(intent);
            finish();
            return;
        }
        // Every other destination goes to a page of MainActivity, brought forward the same way as
        // in onFindTutorClicked.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // find the specific Resources page for which the intent is intended to go
        String targetName = null;
        // Each known destination logs a Resources selection with its own type and picks a page
        // name; for example PracticeTestList gives targetName "PracticeTest".
        switch (destination) {
            case DiagnosticTestList:
                eventTracker.track(new AnalyticsEvent.Builder()
                        .setCategory(AnalyticsEvent.EventCategory.TestResults)
                        .setAction(AnalyticsEvent.EventAction.Selected)
                        .setTarget(AnalyticsEvent.EventTarget.Resources)
                        .addParam(AnalyticsEvent.EventParam.Type, AnalyticsEvent.EventCategory.DiagnosticTestList.getValue())
                        .build());
                targetName = "DiagnosticTest";
                break;
            case PracticeTestList:
                eventTracker.track(new AnalyticsEvent.Builder()
                        .setCategory(AnalyticsEvent.EventCategory.TestResults)
                        .setAction(AnalyticsEvent.EventAction.Selected)
                        .setTarget(AnalyticsEvent.EventTarget.Resources)
                        .addParam(AnalyticsEvent.EventParam.Type, AnalyticsEvent.EventCategory.PracticeTestList.getValue())
                        .build());
                targetName = "PracticeTest";
                break;
            case FlashcardConceptList:
                eventTracker.track(new AnalyticsEvent.Builder()
                        .setCategory(AnalyticsEvent.EventCategory.TestResults)
                        .setAction(AnalyticsEvent.EventAction.Selected)
                        .setTarget(AnalyticsEvent.EventTarget.Resources)
                        .addParam(AnalyticsEvent.EventParam.Type, AnalyticsEvent.EventCategory.FlashcardConceptList.getValue())
                        .build());
                targetName = "FlashcardByConcept";
                break;
            case LearnConceptList:
                eventTracker.track(new AnalyticsEvent.Builder()
                        .setCategory(AnalyticsEvent.EventCategory.TestResults)
                        .setAction(AnalyticsEvent.EventAction.Selected)
                        .setTarget(AnalyticsEvent.EventTarget.Resources)
                        .addParam(AnalyticsEvent.EventParam.Type, AnalyticsEvent.EventCategory.LearnConceptList.getValue())
                        .build());
                targetName = "LearnByConcept";
                break;
            // Destinations not listed leave targetName null, so no activity is started.
            default:
                break;
        }
        // RESULT_OK is set for every destination that reaches this line, even one that starts
        // nothing, and this screen is not finished here.
        setResult(Activity.RESULT_OK);
        if (targetName != null) {
            // Launch extras go in first and the caller's extras after, so the caller's keys win;
            // targetName is put last so no other key can replace it.
            intent.putExtras(getIntent().getExtras());
            if (extras != null) { intent.putExtras(extras); }
            intent.putExtra("targetName", targetName);
            startActivity(intent);
        }
    }
}
