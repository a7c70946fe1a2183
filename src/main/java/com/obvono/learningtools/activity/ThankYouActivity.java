/*
 * Thank-you screen whose back and up actions both lead to the find-a-tutor screen.
 * navigateToFindTutor starts FindTutorDrawerActivity with the clear-top and single-top flags. An
 * existing instance in the task is therefore brought forward with the activities above it removed,
 * instead of a new one being stacked.
 */
package com.obvono.learningtools.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.obvono.learningtools.R;

import unnamed.AnalyticsEvent;

public class ThankYouActivity extends VTActivity{

	public final void navigateToFindTutor() {
		Intent findATutor = new Intent(this, FindTutorDrawerActivity.class);
		findATutor.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		startActivity(findATutor);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The start request is sent after super.onBackPressed has already run.
		navigateToFindTutor();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setAnalyticsScreen(AnalyticsEvent.EventCategory.ThankYou);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thank_you);

		ButterKnife.bind(this);
		
		
		if(getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                navigateToFindTutor();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
