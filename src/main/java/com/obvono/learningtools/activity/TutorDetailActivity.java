/*
 * Shows one tutor's details in a TutorDetailsFragment built from the launching intent's extras,
 * and serves as that fragment's ResultListener and navigator. Results become the action bar
 * subtitle. The tutor request destination opens RequestTutorActivity with the given extras.
 * getAppComponent hands out a per-activity AppComponent, which is built in onCreate and dropped in
 * onDestroy.
 */
package com.obvono.learningtools.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.fragment.TutorDetailsFragment;

import unnamed.ActivityModule;
import unnamed.AnalyticsEvent;
import unnamed.AppComponent;
import unnamed.Navigator;
import unnamed.ResultListener;
import unnamed.Session;

public class TutorDetailActivity extends VTActivity implements ResultListener {

	public AppComponent activityComponent;

	@Override
	public void onResult(int requestId, String text) {
		setSubtitle(text);
	}

	@Override
	public void navigateTo(Navigator.Destination destination, Bundle extras) {
		// Any other destination is ignored.
		if (destination == Navigator.Destination.TutorRequest) {
			Intent intent = new Intent(this, RequestTutorActivity.class);
			if (extras != null) {
				intent.putExtras(extras);
			}

			startActivity(intent);
		}
	}

	@Override
	public AppComponent getAppComponent() {
		return activityComponent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setAnalyticsScreen(AnalyticsEvent.EventCategory.TutorProfile);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutor_details);
		
		// With no current user the activity finishes, but onCreate still runs to the end, so the
		// component and fragment are still created.
		if (Session.getCurrentUser() == null) {
			finish();
		}

		ButterKnife.bind(this);
		
		if(getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		resetActionBar();
		setTitleImage("find_a_tutor.svg");
		
		// A component is created for each activity instance. getAppComponent returns null
		// before this line and after onDestroy.
		activityComponent = LearningToolsApplication.getInstance().getAppComponent().plus(new ActivityModule(this));
		activityComponent.inject(this);

		// After recreation the fragment manager restores the previous fragment, so a new one is
		// added only on first creation.
		if (savedInstanceState == null) {
			// add the fragment to the layout
			TutorDetailsFragment detailsFragment = new TutorDetailsFragment();
			detailsFragment.setArguments(getIntent().getExtras());

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment, detailsFragment);	
			
			ft.commit();
		}
	}

	public void callVtClicked() {		
		callTutoring(AnalyticsEvent.EventCategory.TutorProfile);
	}
	
	@Override
	public void onDestroy() {
		activityComponent = null;
		super.onDestroy();
	}
}
