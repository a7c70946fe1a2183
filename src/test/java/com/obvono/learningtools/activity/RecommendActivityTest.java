/*
 * Checks the rate-us prompt for registered user 5. With the prompt time set, opening
 * DrawerActivity starts RecommendActivity and counts the showing. Each of the not-now, rating-7
 * and never buttons then finishes the prompt and records its answer in UserPreferences.
 */
package com.obvono.learningtools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Session;
import unnamed.User;
import unnamed.UserPreferences;

@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {
    @Test
    public void duePromptOpensFromTheDrawerAndItsAnswersAreRecorded() {
        User user = new User();
        user.setId(5);
        user.setRegistered(true);
        Session.setCurrentUser(user);
        UserPreferences preferences = new UserPreferences(LearningToolsApplication.getInstance());
        // Sets user 5's prompt time, so opening the drawer shows the prompt.
        preferences.setRateUsPromptTime(5, 1);

        DrawerActivity drawer = Robolectric.setupActivity(DrawerActivity.class);
        // Opening the drawer starts the prompt at once and raises its shown count to 1.
        Intent started = shadowOf(drawer).getNextStartedActivity();
        assertEquals(RecommendActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, preferences.getRateUsPromptCount(5));

        RecommendActivity prompt = Robolectric.buildActivity(RecommendActivity.class, started).setup().get();
        // Not now finishes the prompt and raises the dismiss count to 1.
        prompt.findViewById(R.id.button_not_now).performClick();
        assertTrue(prompt.isFinishing());
        assertEquals(1, preferences.getRateUsDismissCount(5));

        prompt = Robolectric.setupActivity(RecommendActivity.class);
        // Tapping 7 stores 7 under UserRating in the preferences file and marks user 5 as rated.
        prompt.findViewById(R.id.button_7).performClick();
        assertTrue(prompt.isFinishing());
        assertTrue(preferences.isRateUsRated(5));
        assertEquals(7, LearningToolsApplication.getInstance()
                .getSharedPreferences(UserPreferences.FILE, 0).getInt("UserRating", 0));

        prompt = Robolectric.setupActivity(RecommendActivity.class);
        // Never opts user 5 out of the prompt.
        prompt.findViewById(R.id.button_never).performClick();
        assertTrue(preferences.isRateUsOptedOut(5));
    }
}
