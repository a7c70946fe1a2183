/*
 * Lists tutors in a TutorListFragment. When the layout has a detail pane, the chosen tutor is
 * shown beside the list in a TutorDetailsFragment; otherwise choosing a tutor opens
 * TutorDetailActivity. The fragments report back through onResult, which builds the subtitle from
 * two text parts, and through navigateTo. Intent extras supply the subject for the title and
 * analytics, and a zip code as the first subtitle. Like the detail screen, it owns a per-activity
 * AppComponent between onCreate and onDestroy.
 */
package com.obvono.learningtools.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.fragment.TutorDetailsFragment;
import com.obvono.learningtools.fragment.TutorListFragment;

import unnamed.ActivityModule;
import unnamed.AnalyticsEvent;
import unnamed.AppComponent;
import unnamed.LoginPrompter;
import unnamed.Navigator;
import unnamed.ResultListener;
import unnamed.Session;
import unnamed.SpanFormatter;

public class TutorListActivity extends VTActivity implements ResultListener, LoginPrompter {

	/**
	 * This is set only on first creation and stays null after recreation, which turns off the
	 * shared element transition in navigateTo.
	 */
	public TutorListFragment listFragment;

	public TutorDetailsFragment detailFragment;

	public TextView selectTutorText;

	/**
	 * Null when the screen runs with one pane; navigateTo and onResult use it to choose between
	 * the one-pane and two-pane behavior.
	 */
	public FrameLayout detailContainer;

	/**
	 * Subtitle parts reported under request ids 1 and 2.
	 */
	public String firstTitlePart;
	public String secondTitlePart;
	public String subjectName;

	public AppComponent activityComponent;

	@Override
	public void trackPendingTarget() {
		AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
		// pendingTarget is tracked as a view event tagged with the subject from the intent.
		builder.setCategory(pendingTarget);
		builder.setAction(AnalyticsEvent.EventAction.View);
		builder.addParam(AnalyticsEvent.EventParam.SubjectName, subjectName);
		eventTracker.track(builder.build());
	}

	@Override
	public void onResult(int requestId, String text) {
		if (requestId == 1) {
			firstTitlePart = text;
		} else if (requestId == 2) {
			secondTitlePart = text;
			if (detailContainer != null) {
				detailContainer.setVisibility(View.VISIBLE);
				selectTutorText.setVisibility(View.GONE);
			}
		}

		// The subtitle joins whichever parts are non-empty. With first "A" and second "B" it reads
		// "A - B"; with only "B" it reads "B"; with neither it is cleared. Each part keeps its
		// last value until its id reports again, and other ids only recompute.
		if (SpanFormatter.isNullOrEmpty(firstTitlePart) && SpanFormatter.isNullOrEmpty(secondTitlePart)) {
			setSubtitle(null);
		} else if (SpanFormatter.isNullOrEmpty(firstTitlePart)) {
			setSubtitle(secondTitlePart);
		} else if (SpanFormatter.isNullOrEmpty(secondTitlePart)) {
			setSubtitle(firstTitlePart);
		} else {
			setSubtitle(firstTitlePart + " - " + secondTitlePart);
		}
	}

	@Override
	public void navigateTo(Navigator.Destination destination, Bundle extras) {
		if (destination == Navigator.Destination.TutorDetails) {

			// With no detail pane, details open in their own activity. Otherwise they load into
			// the pane here.
			if (detailContainer == null) {

				Intent intent = new Intent(this, TutorDetailActivity.class);
				if (extras != null) {
					intent.putExtras(extras);
				}

				//pick the options bundle if the API is high enough
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && listFragment != null) {
					Bundle options;
					View tutorImageView = listFragment.getTutorImageView();
					View tutorNameView = listFragment.getTutorNameView();

					// image view can be null when there is no image view
					if (tutorImageView != null) {
						// shared element transition for the tutor image and name
						options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
								Pair.create(tutorImageView, getString(R.string.trans_tutor_image)),
								Pair.create(tutorNameView, getString(R.string.trans_tutor_name)))
								.toBundle();

						startActivity(intent, options);
					} else {
						startActivity(intent);
					}
				} else {
					startActivity(intent);
				}

			} else {
				// detailFragment is never null here, because onCreate sets detailContainer only
				// together with it.
				detailContainer.setVisibility(View.VISIBLE);
				selectTutorText.setVisibility(View.GONE);
				detailFragment.restoreTutor(extras);
			}

		} else if (destination == Navigator.Destination.TutorRequest) {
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
		setAnalyticsScreen(AnalyticsEvent.EventCategory.TutorList);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutor_list);

		ButterKnife.bind(this);

		// With no current user the activity finishes, but the rest of onCreate still runs.
		if (Session.getCurrentUser() == null) {
			finish();
		}

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		resetActionBar();
		setTitleImage("find_a_tutor.svg");

		activityComponent = LearningToolsApplication.getInstance().getAppComponent().plus(new ActivityModule(this));
		activityComponent.inject(this);

		// On recreation the fragment manager has restored the fragments, and only the detail
		// fragment and the pane views are looked up again. If no detail fragment was restored,
		// detailContainer stays null and the screen behaves as one-pane even if the layout has a
		// pane.
		if (savedInstanceState != null) {
			detailFragment = (TutorDetailsFragment)getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
			if (detailFragment != null) {
				detailContainer = findViewById(R.id.detail_fragment);
				if (detailContainer != null) {
					selectTutorText = findViewById(R.id.select_tutor);

					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.detail_fragment, detailFragment);
					ft.commit();
				}
			}

		} else {
			// add the fragment to the layout
			listFragment = new TutorListFragment();
			listFragment.setArguments(getIntent().getExtras());

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment, listFragment);		
			ft.commit();

			detailContainer = findViewById(R.id.detail_fragment);
			if (detailContainer != null) {
				selectTutorText = findViewById(R.id.select_tutor);

				detailFragment = new TutorDetailsFragment();

				ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.detail_fragment, detailFragment);		
				ft.commit();
			}
		}

		// subjectName feeds the title and trackPendingTarget; a missing or empty value gives the
		// all-subjects title.
		subjectName = getIntent().getStringExtra("subjectName");

		// The zip code, when present, is only the initial subtitle, because every onResult call
		// sets the subtitle again.
		String defaultSub = getIntent().getStringExtra("zipCode");
		if (!SpanFormatter.isNullOrEmpty(defaultSub)) {
			setSubtitle(defaultSub);
		}

		if (!SpanFormatter.isNullOrEmpty(subjectName)) {
			setPageTitle(getString(R.string.title_activity_tutor_list, subjectName));
		} else {
			setPageTitle(getString(R.string.title_activity_tutor_list_all));
		}
	}

	public void callVtClicked() {		
		callTutoring(AnalyticsEvent.EventCategory.TutorList);
	}

	/** A guest is offered the free account that a tutor request needs. */
	@Override
	public void showLoginPrompt(AnalyticsEvent.EventCategory category) {
		offerAccount();
	}
	
	@Override
	public void onDestroy() {
		activityComponent = null;
		super.onDestroy();
	}
}
