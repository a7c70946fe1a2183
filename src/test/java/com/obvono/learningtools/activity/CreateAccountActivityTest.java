/*
 * Checks the account upsell for a frequent guest, end to end. The drawer starts with the usage
 * count at the upgrade threshold, so it starts CreateAccountActivity for a result; that screen
 * marks the guest as asked and resets the count. Its create button returns RESULT_OK. Feeding that
 * result back through the drawer makes a MainActivity created beforehand start registration for
 * the same user. State is shared through static fields on LearningToolsApplication and Session, so
 * the setup order matters.
 */
package com.obvono.learningtools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obvono.common.activity.VtAccountAuthenticatorActivity.InitialView;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.Session;
import unnamed.User;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {
    @Test
    public void frequentGuestIsOfferedAnAccountOnceAndCreateGoesOnToRegister() {
        User guest = new User();
        guest.setId(41);
        Session.setCurrentUser(guest);
        // Both values are static, so they are set explicitly before the drawer starts, and the
        // drawer's startup then offers the upsell.
        LearningToolsApplication.askedToUpgrade = false;
        LearningToolsApplication.setUsageCount(LearningToolsApplication.UPGRADE_USAGE_COUNT);

        DrawerActivity drawer = Robolectric.setupActivity(DrawerActivity.class);
        Intent upsell = shadowOf(drawer).getNextStartedActivityForResult().intent;
        CreateAccountActivity screen = Robolectric.buildActivity(CreateAccountActivity.class, upsell).setup().get();
        assertTrue(LearningToolsApplication.askedToUpgrade);
        assertEquals(0, LearningToolsApplication.getUsageCount());
        TutorTestSupport.click(screen.findViewById(R.id.button_create_account));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // The result is delivered to the drawer, but the register intent is read from this
        // MainActivity's shadow, so MainActivity is created first.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        shadowOf(drawer).receiveResult(upsell, Activity.RESULT_OK, null);
        Intent register = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        main.destroy();
        assertEquals(InitialView.REGISTER.getValue(), register.getIntExtra("initial_view", 0));
        // 41 is the id given to the guest above, and the upgrade extra carries it as a long.
        assertEquals(41, register.getLongExtra("user_id_to_upgrade", 0));

        // A second screen is started without the upsell intent; not now must finish it with
        // RESULT_CANCELED.
        CreateAccountActivity again = Robolectric.setupActivity(CreateAccountActivity.class);
        TutorTestSupport.click(again.findViewById(R.id.button_not_now));
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }
}
