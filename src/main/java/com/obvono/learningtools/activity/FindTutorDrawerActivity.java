package com.obvono.learningtools.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.obvono.learningtools.R;
import com.obvono.learningtools.fragment.FindTutorFragment;

import unnamed.AnalyticsEvent;
import unnamed.z8;

public class FindTutorDrawerActivity extends DrawerActivity  {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The analytics category is set before super.onCreate runs, so it is already in place
        // while the base class sets up.
        setAnalyticsCategory(AnalyticsEvent.EventCategory.FindTutor);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);

        ButterKnife.bind(this);
        setHeader(R.string.drawer_find_tutor, "find_a_tutor.svg");
        this.setSelectedItem(DrawerScreen.FindTutor);

        Fragment fragment = new FindTutorFragment();

        // When started with extras, the fragment gets them as they are. Otherwise it still gets an
        // arguments bundle, with launchFromDrawer set to false.
        if (getIntent().getExtras() != null) {
            fragment.setArguments(getIntent().getExtras());
        } else {
            Bundle args = new Bundle();
            args.putBoolean("launchFromDrawer", false);
            fragment.setArguments(args);
        }


        z8 transaction = o().a();

        transaction.b(R.id.fragment, fragment);

        transaction.a();
    }

}
