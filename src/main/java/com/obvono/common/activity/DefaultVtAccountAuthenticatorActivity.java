/*
 * Hosts the onboarding flow of welcome, register and sign-in fragments in one container, swapping
 * them through showScreen when a fragment calls the OnboardingHost methods or the user presses
 * back. Touches pass through a GestureDetector whose horizontal flings reach the welcome fragment.
 * When a fragment reports a new account, addAccount stores it in AccountManager, sets the result
 * bundle and finishes, so the base class answers the authenticator request. The analytics
 * callbacks turn page, action, choice and reason values into local broadcasts. The accountManager
 * field is set in onCreate and must exist before any addAccount call.
 */
package com.obvono.common.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import com.obvono.learningtools.R;

import unnamed.AlertHelper;
import unnamed.OnboardingAnalytics;
import unnamed.OnboardingFragment;
import unnamed.OnboardingHost;
import unnamed.RegisterFragment;
import unnamed.Session;
import unnamed.SignInFragment;
import unnamed.WelcomeFragment;

public class DefaultVtAccountAuthenticatorActivity extends VtAccountAuthenticatorActivity implements OnboardingHost, OnboardingAnalytics {
    public GestureDetector gestureDetector;
    /**
     * True for three seconds after a first back press on the welcome screen; a second press while
     * it is true finishes the activity.
     */
    public boolean exitArmed;
    public AccountManager accountManager;

    public enum Screen {
        None, Welcome, Register, SignIn
    }

    public DefaultVtAccountAuthenticatorActivity() {
        super();
        exitArmed = false;
    }

    /**
     * Clears the result bundle so the base finish reports a canceled error to the authenticator
     * response, while the calling activity still gets RESULT_OK with empty extras.
     */
    public final void finishCanceled() {
        Intent intent = new Intent();
        intent.putExtras(new Bundle());
        setResultBundle(null);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every touch before the child views; when it reports the event handled,
        // normal dispatch is skipped, otherwise the children receive it as usual.
        return (gestureDetector != null && gestureDetector.onTouchEvent(ev)) || super.dispatchTouchEvent(ev);
    }

    /**
     * Reached through the onAccountAdded callbacks on the UI thread; the account name and type
     * come from the intent extras, and the token is stored under the token type this activity was
     * launched with.
     */
    public final void addAccount(Intent intent) {
        String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        Account account = new Account(accountName, intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
        String authtoken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
        // authType is read in the base onCreate and falls back to "anonymous" when the launching
        // intent has none.
        String authtokenType = authType;

        // A missing user id is kept as -1 and stored as the string "-1".
        long userId = intent.getLongExtra("user_id", -1);

        // Password and user data bundle are null here; the token and user data are attached
        // afterwards with separate calls on the same account.
        accountManager.addAccountExplicitly(account, null, null);
        accountManager.setAuthToken(account, authtokenType, authtoken);

        accountManager.setUserData(account, "auth_token_type", authtokenType);
        accountManager.setUserData(account, "user_id", Long.toString(userId));

        // User data values are strings, so the boolean flag is stored as "true" or "false".
        accountManager.setUserData(account, "auth_token_is_jwt", intent.getBooleanExtra("authtoken_is_jwt", false) ? "true" : "false");

        // Set the result bundle and return
        setResultBundle(intent.getExtras());
        // Setting the result bundle before finish makes the base finish deliver these extras
        // through onResult instead of the canceled error.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_onboard_common);
        // Must be assigned before any fragment can call onAccountAdded, since addAccount uses it
        // without a null check.
        accountManager = AccountManager.get(getBaseContext());

        // always clear the onboarding preferences
        getSharedPreferences("VTOnboarding", MODE_PRIVATE).edit().clear().apply();

        // Fed by both dispatchTouchEvent and onTouchEvent; its listener acts only on flings.
        gestureDetector = new GestureDetector(this, new GestureListener());

        // initialView was set by the superclass onCreate above; a null value, from an unknown
        // "initial_view" extra, falls through to the welcome fragment.
        OnboardingFragment defaultFragment = (initialView == InitialView.SIGNIN ? new SignInFragment()
            : initialView == InitialView.REGISTER ? new RegisterFragment() : new WelcomeFragment());

        // A recreated activity gets its fragments back from the saved state.
        if (bundle == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.fragment_layout, defaultFragment);
            ft.commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child consumed arrive here; they go to the same detector.
        return gestureDetector.onTouchEvent(event);
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public GestureListener() {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 != null && e2 != null) {
                // A vertical travel above 250 pixels means the fling is not a horizontal swipe, so
                // nothing is forwarded.
                if (Math.abs(e1.getY() - e2.getY()) > 250) return super.onFling(e1, e2, velocityX, velocityY);

                // Needs more than 120 pixels of horizontal travel and more than 200 pixels per
                // second of horizontal speed; for example a fling from x=500 to x=300 at 800 px/s
                // travels 200 pixels leftwards and is forwarded as a left swipe.
                if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                    // right to left swipe
                    forwardSwipeLeft(e1, e2);

                } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                    // left to right swipe
                    forwardSwipeRight(e1, e2);
                }
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * return the type of the first onboarding fragment found
     */
    public final Screen currentScreen() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        // Fragments are checked in the fragment manager's order and the first onboarding type
        // found wins; with no match the result is None.
        for (Fragment fragment : fragments){
            if (fragment instanceof RegisterFragment) {
                return Screen.Register;
            }

            if (fragment instanceof WelcomeFragment) {
                return Screen.Welcome;
            }

            if (fragment instanceof SignInFragment) {
                return Screen.SignIn;
            }
        }
        return Screen.None;
    }

    /**
     * swipe left => forward
     */
    public final void forwardSwipeLeft(MotionEvent e1, MotionEvent e2) {
        // forward the left swipe to the welcome fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        // Every welcome fragment in the manager receives the swipe, not only the first one.
        for (Fragment fragment : fragments) {
            if (fragment instanceof WelcomeFragment) {
                WelcomeFragment welcomeFragment = (WelcomeFragment) fragment;
                welcomeFragment.swipedLeft(e1, e2);
            }
        }
    }

    /**
     * swipe right => back
     */
    public final void forwardSwipeRight(MotionEvent e1, MotionEvent e2) {
        // forward the right swipe to the welcome fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof WelcomeFragment) {
                WelcomeFragment welcomeFragment = (WelcomeFragment) fragment;
                welcomeFragment.swipedRight(e1, e2);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Screen screen = currentScreen();

        if (screen == Screen.Welcome) {
            // on welcome, two back requests are needed within 3 seconds to exit
            if (exitArmed || showReturnLink) {
                finishCanceled();

            } else {
                // show toast and start the 3 second timer (to deactivate the feature)
                exitArmed = true;
                // The tick interval equals the total time, so only onFinish matters; for example a
                // press at 0 s arms, a press at 2 s exits, and a press at 4 s arms again.
                new CountDownTimer(3000L, 3000L) {
                    @Override
                    public void onTick(long l) {
                        // do nothing but require an implementation
                    }
                    @Override
                    public void onFinish() {
                        exitArmed = false;
                    }
                }.start();

                Toast.makeText(this, getString(R.string.back_to_exit), Toast.LENGTH_SHORT).show();

            }
        } else {
            // back from other fragments will reset the exitArmed flag
            exitArmed = false;

            // Any other screen returns to welcome with the reverse slide animation instead of
            // leaving the activity.
            showScreen(Screen.Welcome);
        }
    }

    /**
     * display another screen in the carousel
     */
    public final void showScreen(Screen screen) {
        // Avoids replacing the visible fragment with a new instance of the same screen, which
        // would replay the slide.
        if (currentScreen() == screen)
            return;

        OnboardingFragment fragment = null;
        switch (screen) {
            case Welcome:
                fragment = new WelcomeFragment();
                break;

            case Register:
                fragment = new RegisterFragment();
                break;

            case SignIn:
                fragment = new SignInFragment();
                break;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // back direction => reverse slide
        if (screen == Screen.Welcome) {
            // Welcome is treated as the backward direction, so it slides in from the left;
            // register and sign-in slide in from the right.
            ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        } else {
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        }
        // replace removes the fragments already added to the container, so it holds a single
        // onboarding fragment after the commit.
        ft.replace(R.id.fragment_layout, fragment);
        ft.commit();
    }

    // ====== OnboardingHost implementation ========================================================

    @Override
    public void openWelcome() {
        // Hides the soft keyboard before switching, so it does not stay open over the welcome
        // screen.
        AlertHelper.hideKeyboard(this);
        showScreen(Screen.Welcome);
    }

    @Override
    public void openSignIn() {
        showScreen(Screen.SignIn);
    }

    @Override
    public void openRegister() {
        showScreen(Screen.Register);
    }

    @Override
    public Point getContainerSize() {
        View containerView = findViewById(R.id.fragment_layout);
        // Before the container has been laid out its width and height are 0, so callers get a 0 by
        // 0 point.
        return new Point(containerView.getWidth(), containerView.getHeight());
    }

    // ====== OnboardingAnalytics implementation ===================================================

    @Override
    public void onAccountAdded(Intent intent) {
        // add new account synchronously => collaboration within ui thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread runs the addition at once when already on the UI thread and posts
                // it otherwise, so the AccountManager calls and finish happen on the UI thread.
                addAccount(intent);
            }
        });
    }

    @Override
    public void onAccountAddedFromBackground(Intent intent) {
        // add new account synchronously => collaboration within ui thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same path as onAccountAdded; both callbacks end in addAccount and finish the
                // activity.
                addAccount(intent);
            }
        });
    }

    @Override
    public void logEvent(OnboardingAnalytics.Page page, OnboardingAnalytics.Action action) {
        // Events go out through LocalBroadcastManager, so only receivers registered in this
        // process for Session.EVENT_ACTION see them; the enum values travel as their getValue
        // results.
        Intent intent = new Intent(Session.EVENT_ACTION);
        intent.putExtra(Session.EXTRA_PAGE, page.getValue());
        intent.putExtra(Session.EXTRA_ACTION, action.getValue());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void logEventWithChoice(OnboardingAnalytics.Page page, OnboardingAnalytics.Action action, OnboardingAnalytics.Choice choice) {
        Intent intent = new Intent(Session.EVENT_ACTION);
        intent.putExtra(Session.EXTRA_PAGE, page.getValue());
        intent.putExtra(Session.EXTRA_ACTION, action.getValue());
        intent.putExtra(Session.EXTRA_CHOICE, choice.getValue());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void logEventWithReason(OnboardingAnalytics.Page page, OnboardingAnalytics.Action action, OnboardingAnalytics.Reason reason, String reasonDetails) {
        Intent intent = new Intent(Session.EVENT_ACTION);
        intent.putExtra(Session.EXTRA_PAGE, page.getValue());
        intent.putExtra(Session.EXTRA_ACTION, action.getValue());
        intent.putExtra(Session.EXTRA_REASON, reason.getValue());
        // The details extra is omitted when null, so receivers must handle its absence.
        if (reasonDetails != null)
            intent.putExtra(Session.EXTRA_REASON_DETAILS, reasonDetails);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void continueAsGuest(OnboardingAnalytics.Page page) {
        logEventWithChoice(page, OnboardingAnalytics.Action.Selected, OnboardingAnalytics.Choice.ContinueAsGuest);

        // return result without account
        Intent data = new Intent();
        // No result bundle is set unless addAccount ran earlier, so finish reports a canceled
        // error to the authenticator response while the caller receives RESULT_OK with "asGuest"
        // true.
        data.putExtra("asGuest", true);
        setResult(RESULT_OK, data);
        finish();
    }
}
