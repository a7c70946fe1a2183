/*
 * Runs the app's startup flow and then serves as the hub that opens the feature screens. onResume
 * checks connectivity and asks the account client for an account; its Listener callbacks create
 * one anonymous account if none exists, offer registration to a guest just created, and otherwise
 * reach onAuthSuccessful. That starts user initialization, whose SyncEvent syncs the user when
 * required and then loads subjects, and a successful load shows the notification prompt once or
 * opens the tutor screen. The fields needToRetry, anonCreateAttempted, fromOnboarding and the
 * pending guest fields carry state between these callbacks, most of which move their work onto the
 * UI thread.
 */
package com.obvono.learningtools.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.AbstractCrashesListener;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.microsoft.appcenter.crashes.model.ErrorReport;
import com.obvono.common.activity.VtAccountAuthenticatorActivity;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import unnamed.AccountClient;
import unnamed.ActivityModule;
import unnamed.AlertHelper;
import unnamed.AnalyticsEvent;
import unnamed.AndroidAccountClient;
import unnamed.AppComponentProvider;
import unnamed.ConnectivityHelper;
import unnamed.EventBusHelper;
import unnamed.FindTutorEvent;
import unnamed.Log2;
import unnamed.NavigationEvent;
import unnamed.Session;
import unnamed.SubjectLoader;
import unnamed.SyncRepository;
import unnamed.SyncRequest;
import unnamed.User;
import unnamed.UserInitializer;
import unnamed.UserPreferences;
import unnamed.VolleyTokenManager;

/**
 * Account callbacks arrive through AccountClient.Listener; each one shown here wraps its work in
 * runOnUiThread before touching dialogs or state.
 */
public class MainActivity extends VTActivity implements AccountClient.Listener, AppComponentProvider {

    /**
     * These are injected in onCreate through the activity component, so they are null before that;
     * getErrorAttachments checks userInitializer for null.
     */
    @Inject public UserInitializer userInitializer;
    @Inject public EventBusHelper eventBus;
    @Inject public UserPreferences sharedPrefs;
    @Inject public SyncRepository<User> syncRepository;
    @Inject public SubjectLoader subjectLoader;

    /**
     * The same request object is handed to syncRepository.prepare on every UserInitializer
     * SyncEvent.
     */
    public final SyncRequest syncContext = new SyncRequest();
    /**
     * onCreate sets this to true so the first onResume starts checkConnectivity; a connected check
     * clears it and an offline check sets it again.
     */
    public boolean needToRetry;
    /**
     * Holds the no-connection dialog from checkConnectivity so the next onResume can dismiss it
     * before checking again.
     */
    public AlertDialog pendingDialog;
    /**
     * Becomes true once a freshly created guest is sent to registration; while it is set, onResume
     * no longer calls checkConnectivity and the authenticator callbacks decide the next step.
     */
    public boolean fromOnboarding = false;
    /**
     * Allows createAnonymousAccount to be called only once; a second onNoAccountFound shows an
     * error. It also marks a guest found afterwards as the one just created.
     */
    public boolean anonCreateAttempted = false;
    /**
     * Read from the intent in onCreate; when true, a missing account leads to the sign-in screen
     * instead of an anonymous account.
     */
    public boolean noAnonymousUser = false;
    /**
     * The guest id, name and register flag are kept until registration returns; onAuthCancelled
     * resumes as that guest only when all three are non-null.
     */
    public Long pendingUserId = null;
    public String pendingUserName = null;
    public Boolean pendingRegisterReturn = null;
    /**
     * Kept in a field so onDestroy removes the same listener instance that onCreate added.
     */
    public SyncRepository.Listener<User> userSyncListener;

    /**
     * Maps a target name to the activity it opens; names missing from the map are ignored by
     * launchTargetByName and onNewIntent.
     */
    public static final Map<String, Class<?>> targetActivities = new HashMap<>();

    /**
     * Created in onCreate and bound to the app's account type; it is null until then.
     */
    public AccountClient accountClient;

    static {
        // Keys are matched against NavigationEvent.targetName and the "targetName" intent extra.
        targetActivities.put("DiagnosticTest", DiagnosticTestListDrawerActivity.class);
        targetActivities.put("PracticeTest", PracticeTestListDrawerActivity.class);
        targetActivities.put("TestTaken", TestTakenActivity.class);
        targetActivities.put("LearnByConcept", LearnConceptListDrawerActivity.class);
        targetActivities.put("FlashcardByConcept", FlashcardConceptListDrawerActivity.class);
        targetActivities.put("FlashcardMaker", FlashcardMakerDrawerActivity.class);
        targetActivities.put("FindTutor", FindTutorDrawerActivity.class);
    }

    @SuppressWarnings("deprecation")
    public final void checkConnectivity() {
        if (ConnectivityHelper.isConnected(this)) {
            needToRetry = false;
            authenticateUser();
        }
        else {
            needToRetry = true;
            pendingDialog = ConnectivityHelper.showNoConnectionDialog(this, true);
        }
    }

    /**
     * Reached when a sync or the initializer reports the user unauthorized. A registered user is
     * re-checked with the same id, a guest is sent to sign-in, and with no user at all every
     * account of the app's type is removed before the activity closes.
     */
    public final void reauthorizeUser() {
        final User user = Session.getCurrentUser();
        if (user != null) {
            if (user.isRegistered()) {
                accountClient.setCurrentUserId(user.getId());
                checkConnectivity();
            }
            else
                accountClient.showAuthenticator(null, VtAccountAuthenticatorActivity.InitialView.SIGNIN, true, getString(R.string.trademark_disclaimer_blurb));
        }
        else {
            Log2.warn("Attempting to re-authorize, but no current user.  Remove all VT accounts. Close app.");
            removeVtAccounts();
            finish();
        }
    }

    /**
     * Results come back as SubjectLoader SuccessEvent or ErrorEvent, and the handlers act only on
     * events whose isFor matches this activity.
     */
    public final void startSetupChain() { subjectLoader.load(this); }

    /**
     * The first pass through setup sets the prompt flag and shows the prompt, whose buttons save
     * the preferences and open the tutor screen. Any later pass saves and opens the tutor screen
     * directly. For example, a first launch shows the prompt and the second launch goes straight
     * to the tutor screen.
     */
    public final void handlePromoState() {
        if (sharedPrefs.hasShownQotdPrompt()) {
            UserPreferences.save(sharedPrefs, LearningToolsApplication.getInstance().getPreferences());
            openFindTutorScreen();
        }
        else  {
            // The flag is set in memory before the dialog appears and is written out by the
            // UserPreferences.save call in either button handler.
            sharedPrefs.setHasShownQotdPrompt(true);
            showNotificationPrompt();
        }
    }

    /**
     * The result arrives later through the Listener callbacks (onNoAccountFound, onGuestUserFound,
     * onRegisteredUserFound, onError). A SecurityException raised while reading accounts is shown
     * as an alert with the exception message placed into a friendly text.
     */
    public final void authenticateUser() {
        showProgress(R.string.progress_auth_user);
        try {
            // A null account name checks without naming an account; onAccountCreated passes the
            // new account's name instead.
            accountClient.checkForAccounts(false, null);
        }
        catch (SecurityException se) {
            final String caption = getString(R.string.app_name);
            final String text = String.format(getString(R.string.auth_security_exception_friendly_message), se.getMessage());
            AlertHelper.showAlert(this, caption, text, true);
        }
    }

    public final void openFindTutorScreen() {
        // The FindTutorEvent is posted on the event bus before the tutor screen is started.
        eventBus.post(new FindTutorEvent());
        final Intent intent = new Intent(this, FindTutorDrawerActivity.class);
        startActivity(intent);
    }

    @SuppressWarnings("deprecation")
    public final void removeVtAccounts() {
        final AccountManager am = AccountManager.get(this);
        final Account[] accounts = am.getAccountsByType("com.obvono.mobile");
        for (final Account account : accounts)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Log2.debug("removeAccountExplicitly");
                am.removeAccountExplicitly(account);
            }
            else {
                Log2.debug("removeAccount");
                am.removeAccount(account, null, null);
            }
    }

    /**
     * Both buttons run the same steps and differ only in the stored value and the analytics text.
     * Each shows progress, tracks an info event about notifications, stores the choice, saves the
     * preferences, and opens the tutor screen.
     */
    public final void showNotificationPrompt() {
        final Activity activity = this;
        AlertDialog.Builder builder = AlertHelper.createDialogBuilder(activity);
        builder.setTitle(R.string.title_dialog_qotd_prompt)
                .setPositiveButton(getString(R.string.button_qotd_allow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgress(R.string.progress_loading);
                                final AnalyticsEvent.Builder eventBuilder = new AnalyticsEvent.Builder();
                                eventBuilder.setCategory(AnalyticsEvent.EventCategory.DrawerMenu);
                                eventBuilder.setAction(AnalyticsEvent.EventAction.Info);
                                eventBuilder.setTarget(AnalyticsEvent.EventTarget.Notification);
                                eventBuilder.addParam(AnalyticsEvent.EventParam.Value, "Notifications allowed");
                                eventTracker.track(eventBuilder.build());
                                sharedPrefs.setQotdNotificationsAllowed(true);
                                // Saving also writes out hasShownQotdPrompt, which
                                // handlePromoState set before showing this dialog.
                                UserPreferences.save(sharedPrefs, LearningToolsApplication.getInstance().getPreferences());
                                dismissProgressDialog();
                                openFindTutorScreen();
                            }
                        });
                    }
                })
                .setNegativeButton(getString(R.string.button_qotd_decline), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgress(R.string.progress_loading);
                                final AnalyticsEvent.Builder eventBuilder = new AnalyticsEvent.Builder();
                                eventBuilder.setCategory(AnalyticsEvent.EventCategory.DrawerMenu);
                                eventBuilder.setAction(AnalyticsEvent.EventAction.Info);
                                eventBuilder.setTarget(AnalyticsEvent.EventTarget.Notification);
                                eventBuilder.addParam(AnalyticsEvent.EventParam.Value, "Notifications not allowed");
                                eventTracker.track(eventBuilder.build());
                                sharedPrefs.setQotdNotificationsAllowed(false);
                                UserPreferences.save(sharedPrefs, LearningToolsApplication.getInstance().getPreferences());
                                dismissProgressDialog();
                                openFindTutorScreen();
                            }
                        });
                    }
                });
        // The message body is a custom wrapping text view inflated from the created dialog's own
        // inflater and attached with setView before show.
        final AlertDialog alert = builder.create();
        LayoutInflater inflater = alert.getLayoutInflater();
        View wrapText = inflater.inflate(R.layout.dialog_wrap_text, null);
        ((TextView)wrapText.findViewById(R.id.wrap_text)).setText(getString(R.string.dialog_qotd_prompt));
        alert.setView(wrapText);
        alert.show();
    }

    @Override
    public void onNoAccountFound() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (noAnonymousUser) {
                    Log2.debug("No account exists... signaled to not create anonymous account, show signin.");
                    dismissProgressDialog();
                    accountClient.showAuthenticator(null, VtAccountAuthenticatorActivity.InitialView.SIGNIN, true, getString(R.string.trademark_disclaimer_blurb));
                }
                else {
                    Log2.debug("Conditionally create anonymous...");
                    if (!anonCreateAttempted) {
                        showProgress(R.string.progress_auth_create_anon);
                        // The flag is set before the create call so that the onGuestUserFound that
                        // follows recognizes the new guest.
                        anonCreateAttempted = true;
                        accountClient.createAnonymousAccount();
                    } else {
                        Log2.error("Failed to create an anonymous account!");
                        dismissProgressDialog();
                        AlertHelper.showAlert(MainActivity.this, getString(R.string.app_name),
                                getString(R.string.error_unable_create_anon), true);
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        LearningToolsApplication.getInstance()
                .getAppComponent()
                .plus(new ActivityModule(this))
                .inject(this);

        final String appCenterId = getString(R.string.app_var_app_center_id_live);
        Log2.debug("Starting appcenter crash reporting id = %s", appCenterId);
        // No App Center service is reachable from here: crash reports stay on the device.
        AppCenter.setNetworkRequestsAllowed(false);
        AppCenter.start(getApplication(), appCenterId, Crashes.class);

        // Defaults to false when the launching intent does not carry the extra.
        noAnonymousUser = getIntent().getBooleanExtra("shouldNotCreateAnonymousUser", false);

        eventBus.register(this);

        // Every sync callback moves onto the UI thread. Progress only refreshes the progress
        // message and ignores the number, completion continues to startSetupChain, and an
        // unauthorized result goes to reauthorizeUser.
        userSyncListener = new SyncRepository.Listener<User>() {
            @Override
            public void onSyncProgress(final int progress) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() { showProgress(R.string.progress_sync_user); }
                });
            }

            @Override
            public void onSyncComplete(final User lastSynced) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log2.debug("user sync complete!");
                        MainActivity.this.startSetupChain();
                    }
                });
            }

            @Override
            public void onSyncError(final User lastSynced, final String message) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log2.debug("user sync error! message: %s", message);
                        MainActivity.this.dismissProgressDialog();
                        AlertHelper.showAlert(MainActivity.this, getString(R.string.app_name), message, true);
                    }
                });
            }

            @Override
            public void onUnauthorized() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log2.debug("user sync finished because unauthorized!");
                        MainActivity.this.dismissProgressDialog();
                        MainActivity.this.reauthorizeUser();
                    }
                });
            }
        };
        // This listener is removed again in onDestroy.
        syncRepository.addListener(userSyncListener);

        accountClient = new AndroidAccountClient(this, "com.obvono.mobile");
        accountClient.setListener(this);
        needToRetry = true;
    }

    @Override
    public void onDestroy() {
        syncRepository.removeListener(userSyncListener);
        eventBus.unregister(this);
        pendingDialog = null;
        super.onDestroy();
    }

    @Override
    public void onError(final String error) {
        Log2.debug("AuthListener:onError: %s", error);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                AlertHelper.showAlert(MainActivity.this, getString(R.string.app_name), error, true);
            }
        });
    }

    /**
     * "ExitApp", "SignInAnotherUser" and "Register" (the guest's upgrade) are handled here. Any other name goes through
     * targetActivities.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NavigationEvent event) {
        final String targetName = event.targetName;
        if ("ExitApp".equals(targetName))
            finish();
        else if ("SignInAnotherUser".equals(targetName)) {
            accountClient.showAuthenticator(null, VtAccountAuthenticatorActivity.InitialView.SIGNIN, true, getString(R.string.trademark_disclaimer_blurb));
        }
        else if ("Register".equals(targetName)) {
            // Register passes the current user's id, as onGuestUserFound does for a new guest,
            // while sign-in passes null.
            accountClient.showAuthenticator(Session.getCurrentUserId(), VtAccountAuthenticatorActivity.InitialView.REGISTER, true, getString(R.string.trademark_disclaimer_blurb));
        }
        else
            launchTargetByName(targetName);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        final String targetName = intent.getStringExtra("targetName");
        if (targetName != null) {
            final Class activityClass = targetActivities.get(targetName);
            if (activityClass != null) {
                final Intent targetIntent = new Intent(this, activityClass);
                targetIntent.putExtras(intent.getExtras());
                startActivity(targetIntent, ActivityOptions.makeCustomAnimation(this, R.anim.enter_from_right, R.anim.exit_to_left).toBundle());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Crashes.setListener(new AbstractCrashesListener() {
            @Override
            public void onSendingFailed(ErrorReport crashReport, Exception e) {
                Log2.error("crash.onSendingFailed: %s - %s report:%s", e.getClass().getSimpleName(), e.getMessage(), formatCrashReport(crashReport));
            }

            @Override
            public Iterable<ErrorAttachmentLog> getErrorAttachments(ErrorReport crashReport) {
                // The text "null" stays when injection has not run or no user is initialized yet.
                String userId = "null";
                String userUid = "null";
                if (userInitializer != null) {
                    final User user = userInitializer.getUser();
                    if (user != null) {
                        userId = Long.toString(user.getId());
                        userUid = user.getUid();
                    }
                }

                // The build type is written as the fixed text "release".
                final String blurb = String.format("buildtype=%s user.id=%s user.uid=%s packageName=%s", "release", userId, userUid, MainActivity.this.getPackageName());

                // The details go into the crash report as a single text attachment named
                // user_details.txt.
                return Arrays.asList(ErrorAttachmentLog.attachmentWithText(blurb,"user_details.txt"));
            }
        });

        final LearningToolsApplication app = LearningToolsApplication.getInstance();
        if (app != null && (needToRetry || Session.getCurrentUser() == null)) {
            Log2.debug("Attempt reauthorize user with needToRetry of %b and getUser is %s", needToRetry, Session.getCurrentUser() == null ? "<null>" : "not null");
            if (pendingDialog != null && pendingDialog.isShowing())
                pendingDialog.dismiss();
            pendingDialog = null;
            if (fromOnboarding) {
                Log2.debug("Back from onboarding, let authclient listener control what happen next");
            } else {
                checkConnectivity();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    if (referringParams == null)
                        Log2.error("(Branch) Empty parameter set");
                } else
                    Log2.error("(Branch) Init failed %s", error.getMessage());
            }
        }, getIntent().getData(), this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserInitializer.SyncEvent event) {
        syncRepository.prepare(syncContext, event.data);
        if (syncRepository.isSyncRequired(3600L)) {
            Log2.debug("user sync required...");
            showProgress(R.string.progress_sync_user);
            syncRepository.sync();
        }
        else {
            Log2.debug("No user sync required, continue with chain of setup");
            startSetupChain();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserInitializer.StatusEvent event) {
        // A status of 4 returns early, leaving the progress dialog as it is.
        if (event.status == 4)
            return;

        dismissProgressDialog();

        // An unauthorized status starts reauthorization; any other status shows the event's
        // message in an alert.
        if (event.status == UserInitializer.STATUS_UNAUTHORIZED)
            reauthorizeUser();
        else
            AlertHelper.showAlert(this, getString(R.string.app_name), event.message, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubjectLoader.SuccessEvent event) {
        if (event.isFor(this)) {
            dismissProgressDialog();
            // Records whether the loaded list has any subjects; for example, an empty list stores
            // false.
            sharedPrefs.setPromoEnabledSubjectsExist(event.subjects.size() > 0);
            Log2.debug("sharedPref.getPromoEnabledSubjectsExist: %s", sharedPrefs.getPromoEnabledSubjectsExist());
            handlePromoState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubjectLoader.ErrorEvent event) {
        // Only load errors started by this activity are shown.
        if (event.isFor(this)) {
            dismissProgressDialog();
            AlertHelper.showAlert(this, getString(R.string.app_name), event.message, true);
        }
    }

    /**
     * Session.setUserId must run before initialize, because initialize is passed
     * Session.getCurrentUserId(). The outcome arrives as UserInitializer SyncEvent or StatusEvent.
     */
    public final void onAuthSuccessful(final long userId, final String userName, final boolean register) {
        Log2.debug("authSuccessful: set volley token and establish user");
        // The id, name and register flag are stored in preferences, and the request token is set,
        // before the session id, so that initialization runs with all of them in place.
        sharedPrefs.setUserId(userId);
        sharedPrefs.setUserName(userName);
        sharedPrefs.setRegister(register);
        VolleyTokenManager.getInstance().setToken(userName, register);
        Session.setUserId(userId);
        // the guest offered registration is signed in now: a later cancel no longer resumes it
        pendingUserId = null;

        showProgress(R.string.progress_user_initialize);
        userInitializer.initialize(Session.getCurrentUserId());
    }

    @Override
    public void onRegisteredUserFound(final long userId, final String userName, final boolean register) {
        Log2.debug("onFoundRegisteredUserAccount! setting auth token...");
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                onAuthSuccessful(userId, userName, register);
            }
        });
    }

    @Override
    public void onAccountCreated(final String accountName, final String accountType) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log2.debug("Account created: %s! check for accounts again...", accountName);
                accountClient.checkForAccounts(false, accountName);
            }
        });
    }

    @Override
    public void onGuestUserFound(final long userId, final String userName, final boolean register) {
        Log2.debug("onFoundGuestUserAccount! setting auth token...");
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();

                //is this a guest we just created?
                if (anonCreateAttempted) {
                    Log2.debug("found guest account that we just created, route to register with return as current link");
                    // This keeps the onResume that runs on return from the authenticator from
                    // starting another connectivity check.
                    fromOnboarding = true;
                    pendingUserId = userId;
                    pendingUserName = userName;
                    pendingRegisterReturn = register;
                    accountClient.showAuthenticator(userId, VtAccountAuthenticatorActivity.InitialView.REGISTER, true, getString(R.string.trademark_disclaimer_blurb));
                }
                else
                    onAuthSuccessful(userId, userName, register);
            }
        });
    }

    @Override
    public void onAuthCancelled() {
        Log2.debug("AuthListener:onAuthCancelled: finish activity");
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //back from the first anon user register prompt: treat this as a success and continue the onAuthSuccessful flow
                //otherwise, we were not at the first anon user register prompt: just finish.
                if (pendingUserId != null && pendingUserName != null && pendingRegisterReturn != null) {
                    Log2.debug("we are returning from first anon user register prompt - continue with auth success");
                    // onAuthSuccessful already clears pendingUserId; the resets that follow clear
                    // the other two fields.
                    onAuthSuccessful(pendingUserId, pendingUserName, pendingRegisterReturn);
                    pendingUserId = null;
                    pendingUserName = null;
                    pendingRegisterReturn = null;
                }
                else {
                    Log2.debug("auth cancel, not pending first anon user register prompt, just finish");
                    finish();
                }
            }
        });
    }

    /**
     * Dismisses any progress dialog, including the one shown by a retry. When connected, a known
     * target starts with the launchFromDrawer extra, and an unknown name does nothing. When
     * offline, a dialog that cannot be cancelled offers exit, retry or settings; retry and
     * settings call this method again after 500 ms, so the dialog returns until the device is
     * online or the user exits.
     */
    public final void launchTargetByName(final String targetName) {
        dismissProgressDialog();

        if (ConnectivityHelper.isConnected(this))
        {
            Class targetClass = targetActivities.get(targetName);
            if (targetClass != null) {
                Intent targetIntent = new Intent(this, targetClass);
                targetIntent.putExtra("launchFromDrawer", true);
                startActivity(targetIntent);
            }
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.title_connectivity))
                    .setCancelable(false)
                    .setNegativeButton(R.string.button_exit_app, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    })
                    .setNeutralButton(R.string.button_retry, new RetryClickListener(this, targetName))
                    .setPositiveButton(R.string.button_settings, new SettingsClickListener(this, targetName));
            final AlertDialog alert = builder.create();
            LayoutInflater inflater = alert.getLayoutInflater();
            View wrapText = inflater.inflate(R.layout.dialog_wrap_text, null);
            ((TextView)wrapText.findViewById(R.id.wrap_text)).setText(getString(R.string.no_network));
            alert.setView(wrapText);
            alert.show();
        }
    }

    /**
     * Produces one line with the report id and stack trace, which onSendingFailed puts into its
     * error log.
     */
    public final String formatCrashReport(ErrorReport crashReport) {
        final StringBuilder sb = new StringBuilder();

        sb.append("crash-id=")
            .append(crashReport.getId())
            .append(";=stack")
            .append(crashReport.getStackTrace());

        return sb.toString();
    }

    /**
     * Keeps the activity and target name so that the delayed relaunch opens the same target the
     * offline dialog was shown for.
     */
    public static class RetryClickListener implements DialogInterface.OnClickListener {
        public final MainActivity activity;
        public final String targetName;

        public RetryClickListener(final MainActivity activity, final String targetName) {
            this.activity = activity;
            this.targetName = targetName;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            activity.showProgress(R.string.progress_retry_network);
            dialog.cancel();
            // The Handler is created on the calling thread, the UI thread for a dialog click, so
            // the relaunch runs there 500 ms later.
            new Handler().postDelayed(new RetryDelayedLaunch(this), 500);
        }
    }

    /**
     * Opens the system settings, then schedules the same delayed relaunch as retry. If the device
     * is still offline when the relaunch runs, the offline dialog appears again.
     */
    public static class SettingsClickListener implements DialogInterface.OnClickListener {
        public final MainActivity activity;
        public final String targetName;

        public SettingsClickListener(final MainActivity activity, final String targetName) {
            this.activity = activity;
            this.targetName = targetName;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            final Intent intent = new Intent(Settings.ACTION_SETTINGS);
            // A new-task flag is added because the settings screen is started as a separate task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.showProgress(R.string.progress_retry_network);
            dialog.cancel();
            new Handler().postDelayed(new SettingsDelayedLaunch(this), 500);
        }
    }

    /**
     * Runs launchTargetByName for the target captured by the retry listener.
     */
    public static class RetryDelayedLaunch implements Runnable {
        public final RetryClickListener listener;

        public RetryDelayedLaunch(final RetryClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            listener.activity.launchTargetByName(listener.targetName);
        }
    }

    /**
     * Runs launchTargetByName for the target captured by the settings listener.
     */
    public static class SettingsDelayedLaunch implements Runnable {
        public final SettingsClickListener listener;

        public SettingsDelayedLaunch(final SettingsClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            listener.activity.launchTargetByName(listener.targetName);
        }
    }

}
