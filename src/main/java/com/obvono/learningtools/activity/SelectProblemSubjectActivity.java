/*
 * Lets the user pick a problem subject in a SelectProblemSubjectFragment, which gets the intent
 * extras, and reports the choice on the event bus as a SubjectSelectedEvent before closing.
 * Leaving by back or by the up button posts an event with a null subject instead. While a search
 * is active the title image becomes x_in_circle.svg, and a tap on the title clears the search,
 * putting back the intent's title image and the screen's own title. eventBus is filled by
 * injection in onCreate and used by every posting method.
 */
package com.obvono.learningtools.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import javax.inject.Inject;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.fragment.SelectProblemSubjectFragment;

import unnamed.ActivityModule;
import unnamed.AnalyticsEvent;
import unnamed.AppComponent;
import unnamed.EventBusHelper;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import unnamed.ProblemSubject;
import unnamed.SubjectSelectedEvent;

public class SelectProblemSubjectActivity extends SearchableVTActivity {
    /**
     * From the "titleSvgName" extra; when null, no image is set at start and clearSearch leaves
     * the current image alone.
     */
    public String titleSvgName;

    @Inject public EventBusHelper eventBus;

    @Override
    public void onTitleClick() {
        clearSearch();
    }

    @Override
    public void clearSearch() {
        // Title image and page title are restored before super.clearSearch resets the flag and
        // notifies the fragments.
        if (titleSvgName != null) {
            setTitleImage(titleSvgName);
        }
        setPageTitle(getString(R.string.title_activity_select_subject));
        super.clearSearch();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(AnalyticsEvent.EventCategory.SelectSubject);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_problem_subject);
        ButterKnife.bind(this);

        // The component is used only to inject this activity and is not kept.
        AppComponent component = LearningToolsApplication.getInstance().getAppComponent().plus(new ActivityModule(this));
        component.inject(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        resetActionBar();

        titleSvgName = getIntent().getStringExtra("titleSvgName");
        if (titleSvgName != null) {
            setTitleImage(titleSvgName);
        }

        // The title is optional, while the subtitle is always the select-subject text.
        String titleText = getIntent().getStringExtra("titleText");
        if (titleText != null) {
            setPageTitle(titleText);
        }

        setSubtitle(getString(R.string.title_activity_select_subject));

        Fragment subjectsFragment = new SelectProblemSubjectFragment();
        subjectsFragment.setArguments(getIntent().getExtras());

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment, subjectsFragment);
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_only, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void onFindTutorClicked() {
        eventTracker.track(new AnalyticsEvent.Builder()
                .setCategory(AnalyticsEvent.EventCategory.SelectSubject)
                .setAction(AnalyticsEvent.EventAction.Selected)
                .setTarget(AnalyticsEvent.EventTarget.FindTutor)
                .build());
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("targetName", "FindTutor");
        startActivity(intent);
    }

    public void callVtClicked() {
        callTutoring(AnalyticsEvent.EventCategory.SelectSubject);
    }

    @Override
    public void startSearch(String query) {
        super.startSearch(query);
        // The x image marks search mode, and onTitleClick then ends it through clearSearch.
        setTitleImage("x_in_circle.svg");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The null selection is posted before the base class handles the up item.
            eventBus.post(new SubjectSelectedEvent(null));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The null selection is posted after the base class has handled back.
        eventBus.post(new SubjectSelectedEvent(null));
    }

    public void onSubjectSelected(String name, long id) {
        // The posted subject carries only the id and name; for example
        // onSubjectSelected("Algebra", 12) posts a subject with id 12 and name "Algebra", then
        // closes the screen.
        ProblemSubject selectedSubject = new ProblemSubject();
        selectedSubject.setId(id);
        selectedSubject.setName(name);
        eventBus.post(new SubjectSelectedEvent(selectedSubject));
        finish();
    }
}
