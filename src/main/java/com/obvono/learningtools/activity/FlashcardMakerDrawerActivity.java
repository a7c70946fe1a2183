/*
 * Hosts the user's stack list in a drawer screen. The first creation adds FlashcardMakerFragment;
 * taps on the create-stack control are counted for analytics here.
 */
package com.obvono.learningtools.activity;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.obvono.learningtools.R;
import com.obvono.learningtools.fragment.FlashcardMakerFragment;

import unnamed.AnalyticsEvent;
import unnamed.StackCreationListener;

/**
 * The drawer screen of the user's own flashcard stacks, shown by FlashcardMakerFragment.
 */
public class FlashcardMakerDrawerActivity extends DrawerActivity implements StackCreationListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, whose VTActivity part tracks it as this screen's view.
        setAnalyticsScreen(AnalyticsEvent.EventCategory.FlashcardStack);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        // Binds the drawer views before setupDrawer, which then skips its own lookup.
        ButterKnife.bind(this);
        setupDrawer(DrawerScreen.FlashcardMaker);
        setupActionBarRes(R.string.drawer_flashcard_maker, "flashcard_maker.svg");
        // After a recreation, the fragment manager restores the fragment, so it is added only on
        // first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new FlashcardMakerFragment()).commit();
        }
    }

    /** Counts the asks to create a stack, online or not. */
    @Override
    public void onCreateStackClicked() {
        // Only records the analytics event. Whether the app is online is not checked.
        eventTracker.track(new AnalyticsEvent.Builder()
                .setCategory(AnalyticsEvent.EventCategory.FlashcardStack)
                .setAction(AnalyticsEvent.EventAction.Add)
                .setTarget(AnalyticsEvent.EventTarget.Button)
                .build());
    }
}
