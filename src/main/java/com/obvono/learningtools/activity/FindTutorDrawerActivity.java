/*
 * Shows the find-tutor screen inside the drawer layout. It sets the analytics screen, the title
 * bar and the drawer entry, then places a new FindTutorFragment in the fragment container.
 */
package com.obvono.learningtools.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.obvono.learningtools.R;
import com.obvono.learningtools.fragment.FindTutorFragment;

import unnamed.AnalyticsEvent;

public class FindTutorDrawerActivity extends DrawerActivity  {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(AnalyticsEvent.EventCategory.FindTutor);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);

        ButterKnife.bind(this);
        setupActionBarRes(R.string.drawer_find_tutor, "find_a_tutor.svg");
        this.setupDrawer(DrawerScreen.FindTutor);

        Fragment fragment = new FindTutorFragment();

        // Intent extras go to the fragment as they are; without extras the fragment gets
        // launchFromDrawer set to false.
        if (getIntent().getExtras() != null) {
            fragment.setArguments(getIntent().getExtras());
        } else {
            Bundle args = new Bundle();
            args.putBoolean("launchFromDrawer", false);
            fragment.setArguments(args);
        }


        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.fragment, fragment);

        transaction.commit();
    }

}
