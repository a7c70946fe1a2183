package com.obvono.learningtools.activity;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.fragment.TutorDetailsFragment;

import unnamed.ActivityModule;
import unnamed.AnalyticsEvent;
import unnamed.AppComponent;
import unnamed.ComponentProvider;
import unnamed.GestureListener;
import unnamed.Navigator;
import unnamed.ResultListener;
import unnamed.Session;
import unnamed.z8;

public class TutorDetailActivity extends VTActivity implements GestureListener, ResultListener, ComponentProvider {

	public AppComponent activityComponent;

	@Override
	public void onResult(int requestId, String text) {
		setSubtitle(text);
	}

	@Override
	public void navigate(Navigator.Destination destination, Bundle extras) {
		// Only TutorRequest is handled. Any other destination is ignored.
		if (destination == Navigator.Destination.TutorRequest) {
			Intent intent = new Intent(this, RequestTutorActivity.class);
			if (extras != null) {
				intent.putExtras(extras);
			}

			startActivity(intent);
		}
	}

	@Override
	public AppComponent getActivityComponent() {
		return activityComponent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		trackScreen(AnalyticsEvent.EventCategory.TutorProfile);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutor_details);
		
		// finish() does not stop onCreate. The rest of the setup still runs.
		if (Session.get() == null) {
			finish();
		}

		ButterKnife.bind(this);
		
		if(t() != null) {
			t().d(true);
			t().g(true);
		}

		w();
		onSubtitleSet("find_a_tutor.svg");
		
		// A component is created for each activity instance. getActivityComponent returns null
		// before this line and after onDestroy.
		activityComponent = LearningToolsApplication.getInstance().getComponent().createActivityComponent(new ActivityModule(this));
		activityComponent.inject(this);

		// The fragment is added only on first creation, so it is not added a second time after
		// recreation.
		if (savedInstanceState == null) {
			// add the fragment to the layout
			TutorDetailsFragment detailsFragment = new TutorDetailsFragment();
			// The launching intent's extras become the fragment's arguments.
			detailsFragment.setArguments(getIntent().getExtras());

			z8 ft = o().a();
			ft.b(R.id.fragment, detailsFragment);	
			
			ft.a();
		}
	}

	public void callVtClicked() {		
		trackEvent(AnalyticsEvent.EventCategory.TutorProfile);
	}
	
	@Override
	public void onDestroy() {
		activityComponent = null;
		super.onDestroy();
	}
}
