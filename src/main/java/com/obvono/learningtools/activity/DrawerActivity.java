/*
 * Builds the navigation drawer shared by the drawer screens and routes its rows. setupDrawer must
 * run after the layout is set: it fills the list, marks the current screen's row and wires the
 * toggle. A row tap closes the drawer and goes through onDrawerItemClicked, which opens local
 * screens or dialogs itself and hands every other target to the event bus. The profile dialog
 * reports back through onResult. On each resume, a guest may be offered an account or another
 * prompt.
 */
package com.obvono.learningtools.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.obvono.learningtools.LearningToolsApplication;
import com.google.gson.JsonObject;
import com.obvono.learningtools.R;
import com.obvono.learningtools.adapter.DrawerAdapter;
import com.obvono.learningtools.dialog.ProfileDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlertHelper;
import unnamed.ApiClient;
import unnamed.DrawerItem;
import unnamed.EventBusHelper;
import unnamed.NavigationEvent;
import unnamed.Session;
import unnamed.SyncRepository;
import unnamed.SyncRequest;
import unnamed.User;

/**
 * A screen reached from the navigation drawer. Its layout holds the DrawerLayout (drawer_layout)
 * with the content and the drawer list (left_drawer). A drawer row posts a NavigationEvent, which
 * MainActivity turns into the screen, and this screen closes; the row of this screen itself only
 * refreshes it.
 */
public class DrawerActivity extends VTActivity implements ProfileDialog.ResultListener {
    /**
     * The order of the constants is the order of the drawer's top rows. targetName is both the
     * name posted in a NavigationEvent and the key that onDrawerItemClicked compares to tell
     * whether a row is this screen's own.
     */
    public enum DrawerScreen {
        FindTutor("FindTutor", R.string.drawer_find_tutor),
        DiagnosticTestList("DiagnosticTest", R.string.drawer_diagnostic_test),
        PracticeTestList("PracticeTest", R.string.drawer_practice_test),
        TestTakenList("TestTaken", R.string.drawer_tests_taken),
        LearnConceptList("LearnByConcept", R.string.drawer_learn_concept),
        FlashcardConceptList("FlashcardByConcept", R.string.drawer_flashcard_concept),
        FlashcardMaker("FlashcardMaker", R.string.drawer_flashcard_maker);

        public final String targetName;
        public final int titleRes;

        DrawerScreen(String targetName, int titleRes) {
            this.targetName = targetName;
            this.titleRes = titleRes;
        }
    }

    /**
     * Public so that DrawerActivity_ViewBinding can set it; setupDrawer looks it up itself only
     * when no binding has done so.
     */
    public DrawerLayout drawerLayout;
    public ListView drawerList;
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Null until setupDrawer runs; while null, no row counts as the current screen.
     */
    public DrawerScreen drawerScreen;
    private String titleSvgName;

    /** Fills the drawer and marks this screen's row as the current one. */
    public void setupDrawer(DrawerScreen screen) {
        // Kept before the list is built, so that a later click can be matched against this screen.
        drawerScreen = screen;
        if (drawerLayout == null) drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerList == null) drawerList = findViewById(R.id.left_drawer);

        final List<DrawerItem> items = new ArrayList<>();
        for (DrawerScreen s : DrawerScreen.values()) {
            // Only the row equal to the passed screen gets the accent colour; the others pass
            // null.
            items.add(new DrawerItem(getString(s.titleRes), s.targetName,
                    s == screen ? getResources().getColor(R.color.accent, getTheme()) : null));
        }
        // Rows are indexed by adapter position, so the click handler reads targets from this same
        // list. With the seven screens first, Profile sits at position 8, after the separator at
        // 7.
        items.add(DrawerItem.separator());
        items.add(new DrawerItem(getString(R.string.drawer_profile), "Profile", null));
        items.add(new DrawerItem(getString(R.string.drawer_preferences), "LearningPreferences", null));
        items.add(new DrawerItem(getString(R.string.drawer_debug), "Debug", null));
        items.add(new DrawerItem(getString(R.string.drawer_sign_in_other), "SignInAnotherUser", null));
        items.add(new DrawerItem(getString(R.string.drawer_exit), "ExitApp", null));
        drawerList.setAdapter(new DrawerAdapter(this, R.layout.row_drawer, items));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer closes before the target is handled, so it is already shut when a
                // dialog opens or a new screen starts over this one.
                drawerLayout.closeDrawers();
                onDrawerItemClicked(items.get(position).getTargetName());
            }
        });

        // The toggle is added as a drawer listener so its icon follows the drawer as it opens and
        // closes; syncState then matches the icon to the drawer's present state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        drawerToggle.syncState();
    }

    public void onDrawerItemClicked(String targetName) {
        // Checked first, so choosing this screen's own row only refreshes it, without posting or
        // finishing.
        if (drawerScreen != null && drawerScreen.targetName.equals(targetName)) {
            refreshNavigation();
            return;
        }
        // Profile, preferences and debug open over this screen and return early, so it stays open
        // beneath them.
        if ("Profile".equals(targetName)) {
            new ProfileDialog().show(getSupportFragmentManager(), "profile");
            return;
        }
        if ("LearningPreferences".equals(targetName)) {
            startActivity(new Intent(this, LearningPreferencesActivity.class));
            return;
        }
        if ("Debug".equals(targetName)) {
            startActivity(new Intent(this, DebugActivity.class));
            return;
        }
        // Every other target, including the other screens, SignInAnotherUser and ExitApp, is
        // posted on the bus. This screen then finishes, so it does not stay in the back stack.
        LearningToolsApplication.getInstance().getAppComponent().eventBus().post(new NavigationEvent(targetName));
        finish();
    }

    /** The profile dialog's answer: 1 refresh, 2 sign in as another user, 3 save. */
    @Override
    public void onResult(int resultCode, Bundle data) {
        // Code 1 with no signed-in user does nothing. prepare is given the request and user before
        // sync runs. Codes other than 1, 2 and 3 are ignored.
        if (resultCode == 1 && Session.getCurrentUser() != null) {
            SyncRepository<User> users = LearningToolsApplication.getInstance().getAppComponent().userSyncRepository();
            users.prepare(new SyncRequest(), Session.getCurrentUser());
            users.sync();
        } else if (resultCode == 2) {
            // Routed through the same path as the drawer row, so it is posted on the bus and this
            // screen finishes.
            onDrawerItemClicked("SignInAnotherUser");
        } else if (resultCode == 3) {
            saveProfile(data);
        }
    }

    /** Sends the profile's names, e-mail and (when given) new password to the server. */
    public void saveProfile(Bundle data) {
        JsonObject body = new JsonObject();
        // Each key of the bundle becomes a property of the JSON body under the same name, read
        // with getString.
        for (String key : data.keySet()) body.addProperty(key, data.getString(key));
        // The dialog stays up until one of the callbacks below dismisses it.
        showProgress(R.string.progress_saving_profile);
        new ApiClient().post("users/" + Session.getCurrentUserId(), body, User.class, new ApiClient.SuccessCallback<User>() {
            @Override
            public void onSuccess(User user) {
                dismissProgressDialog();
                // The user returned by the server is stored, so the local profile matches what was
                // saved.
                LearningToolsApplication.getInstance().getAppComponent().userInitializer().storeUser(user);
                AlertHelper.showToast(null, DrawerActivity.this, getString(R.string.toast_profile_saved), Toast.LENGTH_SHORT);
            }
        }, new ApiClient.ErrorCallback() {
            @Override
            public void onUnauthorized() {
                // A rejected session is reported through onError with a fixed message, so the
                // progress dialog is dismissed on this path too.
                onError(getString(R.string.profile_not_saved));
            }

            @Override
            public void onError(String message) {
                dismissProgressDialog();
                AlertHelper.showAlert(DrawerActivity.this, getString(R.string.profile_title), message);
            }
        });
    }

    /** Called when the drawer row of this screen is chosen again, or its title is tapped. */
    public void refreshNavigation() { }

    @Override
    public void onTitleClick() {
        // Tapping the title does the same as choosing this screen's own row again.
        refreshNavigation();
    }

    /** The title and its SVG icon; the icon name is kept for getTitleSvgName. */
    public void setupActionBarRes(int titleRes, String svgName) {
        // The name is kept before the views are set, so getTitleSvgName returns the icon that is
        // on show.
        titleSvgName = svgName;
        setPageTitle(titleRes);
        setTitleImage(svgName);
    }

    public String getTitleSvgName() {
        return titleSvgName;
    }

    /** A guest who used the app often enough is asked once per run to create an account; else the recommend prompt may show. */
    @Override
    public void onResume() {
        super.onResume();
        User user = Session.getCurrentUser();
        // Without a signed-in user, neither the account offer nor the recommend prompt is shown.
        if (user == null) return;
        // The usage count rises by one on each application start, so a guest first reaches the
        // threshold of 5 on the fifth start.
        if (user.isGuest() && !LearningToolsApplication.askedToUpgrade
                && LearningToolsApplication.getUsageCount() >= LearningToolsApplication.UPGRADE_USAGE_COUNT) {
            offerAccount();
        } else {
            LearningToolsApplication.getInstance().getAppComponent().recommendPresenter().showIfDue(this);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Synced again after the activity state is restored, so the toggle icon matches a drawer
        // that reopened open. The null check covers screens that never called setupDrawer.
        if (drawerToggle != null) drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the home button first and opens or closes the drawer with it. Without
        // this, VTActivity would treat home as a request to finish the screen.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer before it may leave the screen.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }
}
