/*
 * Screen listing the tests already taken, built from the drawer layout with a TestTakenFragment in
 * its content area and a search-only menu. Search state drives the title bar: startSearch swaps in
 * a clear icon. clearSearch, which refreshNavigation also reaches, restores the title text and
 * title icon.
 */
package com.obvono.learningtools.activity;

import android.os.Bundle;
import android.view.Menu;

import butterknife.ButterKnife;

import com.obvono.learningtools.R;
import com.obvono.learningtools.fragment.TestTakenFragment;

import unnamed.AnalyticsEvent;
import androidx.fragment.app.FragmentTransaction;

public class TestTakenActivity extends SearchableDrawerActivity {

    @Override
    public void refreshNavigation() {

        clearSearch();
    }

    @Override
    public void clearSearch() {
        // Without a title icon name, nothing happens, not even the base clearSearch.
        if (getTitleSvgName() != null) {
            setPageTitle(getString(R.string.title_activity_tests_taken));
            setTitleImage(getTitleSvgName());
            super.clearSearch();
        }
    }

    @Override
    public void startSearch(String query) {
        super.startSearch(query);
        // The search icon replaces the title icon while searching. clearSearch puts the title
        // icon back.
        setTitleImage("x_in_circle.svg");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(AnalyticsEvent.EventCategory.TestTakenList);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);

        ButterKnife.bind(this);

        setupDrawer(DrawerScreen.TestTakenList);

        setupActionBarRes(R.string.title_activity_tests_taken, "tests_taken.svg");

        //set the contents of the parent activity
        TestTakenFragment fragment = new TestTakenFragment();

        // There is no savedInstanceState check, so the fragment is replaced on every creation. On
        // recreation, a restored fragment in R.id.fragment is swapped for a fresh one.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment, fragment);

        ft.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_only, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
