/*
 * Hosts a SelectSubjectFragment, given the intent extras, for choosing a tutoring subject, and
 * opens TutorListActivity when the fragment navigates to TutorList. The screen closes if no user
 * is signed in, checked in onCreate and again on every onResume. The up button first lets the
 * fragment step back, and finishes the activity only when the fragment does not handle it. A
 * component built for this activity is returned by getAppComponent.
 */
package com.obvono.learningtools.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.fragment.SelectSubjectFragment;

import unnamed.ActivityModule;
import unnamed.AnalyticsEvent;
import unnamed.AppComponent;
import unnamed.Log2;
import unnamed.Navigator;
import unnamed.Session;

public class SelectTutorSubjectActivity extends VTActivity {

    public SelectSubjectFragment subjectFragment;
    /**
     * Read only inside the action-bar check, so it stays null when there is no support action bar.
     */
    public String zipCode;

    public AppComponent mComponent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(AnalyticsEvent.EventCategory.TutorSubject);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tutor_subject);
        ButterKnife.bind(this);
        if (Session.getCurrentUser() == null) { finish(); }

        mComponent = LearningToolsApplication.getInstance().getAppComponent().plus(new ActivityModule(this));
        mComponent.inject(this);

        resetActionBar();
        // The title image is fixed here, while the subtitle comes from the optional subjectName
        // extra.
        setTitleImage("find_a_tutor.svg");

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            zipCode = getIntent().getStringExtra("zipCode");
            String subjectName = getIntent().getStringExtra("subjectName");
            if (subjectName != null) {
                setSubtitle(subjectName);
            }
        }

        subjectFragment = new SelectSubjectFragment();
        subjectFragment.setArguments(getIntent().getExtras());

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment, subjectFragment);
        transaction.commit();
    }


    @Override
    public AppComponent getAppComponent() {
        return mComponent;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs only whether a user is present, as "valid" or "null", never the user itself.
        String sessionDetails = Session.getCurrentUser() == null ? "null" : "valid";

        Log2.info("OnResume and user is %s", sessionDetails);
        if (Session.getCurrentUser() == null) { finish(); }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void callTutoringClicked() {
        callTutoring(AnalyticsEvent.EventCategory.TutorSubject);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // A true result means the fragment handled the step itself and the activity stays
            // open.
            if (subjectFragment.goBack()) {
                return true;
            }
            // After finish, the item still goes on to the base handling below.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void navigateTo(Navigator.Destination destination, Bundle extras) {
        // Destinations other than TutorList are ignored.
        if (destination == Navigator.Destination.TutorList) {
            Intent intent = new Intent(this, TutorListActivity.class);
            // Extras are forwarded, with zipCode added to the caller's own bundle when known.
            if (extras != null) {
                if (zipCode != null) extras.putString("zipCode", zipCode);
                intent.putExtras(extras);
            }
            startActivity(intent);
        }
    }
}
