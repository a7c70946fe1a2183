package com.obvono.learningtools.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import pub.devrel.easypermissions.EasyPermissions;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.dialog.AboutDialog;

import unnamed.ActivityModule;
import unnamed.AlertHelper;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsTracker;
import unnamed.AppComponent;
import unnamed.AppComponentProvider;
import unnamed.BitmapUtils;
import unnamed.ConnectivityHelper;
import unnamed.NavigationEvent;
import unnamed.Navigator;
import unnamed.TutoringCaller;

/**
 * Base of the app's activities: the action bar with its title, title icon, subtitle and subject
 * spinner; one progress dialog; the screen's analytics category; the injection component; online
 * checks; calling the tutoring line; and opening other screens.
 */
public class VTActivity extends AppCompatActivity implements AppComponentProvider, Navigator, TutoringCaller {
    public static final int REQUEST_UPGRADE = 7001;

    /** The analytics category of this screen, set before super.onCreate. */
    public AnalyticsEvent.EventCategory pendingTarget;
    public AnalyticsTracker eventTracker;
    /** Set by screens that keep the About item out of their menu. */
    public boolean hideAboutMenu;

    private AppComponent appComponent;
    private ProgressDialog progressDialog;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View actionBarView;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView titleImageView;
    private Spinner spinner;
    private boolean spinnerShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventTracker = LearningToolsApplication.getInstance().getAppComponent().analyticsTracker();
        trackPendingTarget();
    }

    @Override
    public void onDestroy() {
        dismissProgressDialog();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Sets the analytics category that onCreate reports as this screen's view. */
    public void setAnalyticsScreen(AnalyticsEvent.EventCategory category) {
        pendingTarget = category;
    }

    public void trackPendingTarget() {
        if (pendingTarget != null) {
            eventTracker.track(new AnalyticsEvent.Builder()
                    .setCategory(pendingTarget)
                    .setAction(AnalyticsEvent.EventAction.View)
                    .build());
        }
    }

    @Override
    public AppComponent getAppComponent() {
        if (appComponent == null) {
            appComponent = LearningToolsApplication.getInstance().getAppComponent().plus(new ActivityModule(this));
        }
        return appComponent;
    }

    // ---- progress

    @SuppressWarnings("deprecation")
    public void showProgress(int messageRes) {
        if (isActivityDestroyed()) return;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(getString(messageRes));
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    /** The progress dialog shows only if the work is still going after delayMillis. */
    public void showProgressWithTimeout(final int messageRes, int delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showProgress(messageRes);
            }
        }, delayMillis);
    }

    public void dismissProgressDialog() {
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    // ---- action bar

    /** Puts the app's title view (icon, title, subtitle, spinner) into the action bar. */
    public void resetActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;
        if (actionBarView == null) {
            actionBarView = LayoutInflater.from(actionBar.getThemedContext()).inflate(R.layout.action_bar_title, null);
            titleView = actionBarView.findViewById(R.id.action_bar_title);
            subtitleView = actionBarView.findViewById(R.id.action_bar_subtitle);
            titleImageView = actionBarView.findViewById(R.id.action_bar_icon);
            spinner = actionBarView.findViewById(R.id.action_bar_spinner);
            View.OnClickListener titleClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTitleClick();
                }
            };
            titleView.setOnClickListener(titleClick);
            titleImageView.setOnClickListener(titleClick);
            titleView.setText(getTitle());
        }
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionBarView);
    }

    /** Called when the title or its icon is tapped. */
    public void onTitleClick() { }

    public void setPageTitle(String title) {
        resetActionBar();
        setTitle(title);
        if (titleView != null) titleView.setText(title);
    }

    public void setPageTitle(int titleRes) {
        setPageTitle(getString(titleRes));
    }

    public String getPageTitle() {
        return titleView != null ? titleView.getText().toString() : String.valueOf(getTitle());
    }

    /** A null or empty subtitle hides it. */
    public void setSubtitle(String subtitle) {
        resetActionBar();
        if (subtitleView == null) return;
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(subtitle == null || subtitle.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Shows the SVG asset beside the title; null removes it. */
    public void setTitleImage(String svgName) {
        resetActionBar();
        if (titleImageView == null) return;
        int size = getResources().getDimensionPixelSize(R.dimen.action_bar_icon_size);
        titleImageView.setImageDrawable(BitmapUtils.getColoredSvgDrawable(this,
                getResources().getColor(R.color.action_bar_text, getTheme()), svgName, size));
        titleImageView.setVisibility(svgName == null ? View.GONE : View.VISIBLE);
    }

    public Spinner getSpinner() {
        resetActionBar();
        return spinner;
    }

    /** The subject spinner takes the title's place while it shows. */
    public void setSpinnerVisible(boolean visible) {
        spinnerShown = visible;
        showSpinner(visible);
    }

    /** On a screen that shows the spinner, the title stands in its place while showTitle is true. */
    public void showTitleOverSpinner(boolean showTitle) {
        if (spinnerShown) showSpinner(!showTitle);
    }

    private void showSpinner(boolean visible) {
        resetActionBar();
        if (spinner == null) return;
        spinner.setVisibility(visible ? View.VISIBLE : View.GONE);
        titleView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /** Every screen's menu has About, unless the screen hides it. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!hideAboutMenu) getMenuInflater().inflate(R.menu.menu_about, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_about) {
            new AboutDialog().show(getSupportFragmentManager(), "about");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ---- state and connectivity

    public boolean isActivityDestroyed() {
        return isActivityDestroyed(this);
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** Runs the action now when online; otherwise tells the user and drops it. */
    public void runWhenOnline(Runnable action) {
        if (ConnectivityHelper.isConnected(this)) {
            action.run();
        } else {
            ConnectivityHelper.showNoConnectionDialog(this, false);
        }
    }

    // ---- shared actions

    @Override
    public void callTutoring(AnalyticsEvent.EventCategory category) {
        eventTracker.track(new AnalyticsEvent.Builder()
                .setCategory(category)
                .setAction(AnalyticsEvent.EventAction.Selected)
                .setTarget(AnalyticsEvent.EventTarget.CallVt)
                .build());
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.phone_tutoring)));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            AlertHelper.showAlert(this, getString(R.string.app_name), getString(R.string.phone_tutoring));
        }
    }

    public void navigateToFindTutor(AnalyticsEvent.EventCategory category) {
        eventTracker.track(new AnalyticsEvent.Builder()
                .setCategory(category)
                .setAction(AnalyticsEvent.EventAction.Selected)
                .setTarget(AnalyticsEvent.EventTarget.FindTutor)
                .build());
        navigateTo(Destination.FindTutor, null);
    }

    /** Starts the destination's activity with the extras (which may be null). */
    @Override
    public void navigateTo(Destination destination, Bundle extras) {
        Intent intent = new Intent().setClassName(this, "com.obvono.learningtools." + destination.activityName);
        if (extras != null) intent.putExtras(extras);
        if (destination == Destination.FindTutor) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /** Offers a guest the free account; taking it goes on to registration. */
    public void offerAccount() {
        startActivityForResult(new Intent(this, CreateAccountActivity.class), REQUEST_UPGRADE);
    }

    /**
     * Taking the account offer brings MainActivity (singleTask) back to the front, closing the
     * screens above it, and posts "Register", which it turns into the register screen for the guest.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UPGRADE && resultCode == RESULT_OK) {
            startActivity(new Intent(this, MainActivity.class));
            LearningToolsApplication.getInstance().getAppComponent().eventBus().post(new NavigationEvent("Register"));
        }
    }

    /** Runs the @AfterPermissionGranted method once the user grants its permissions. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
