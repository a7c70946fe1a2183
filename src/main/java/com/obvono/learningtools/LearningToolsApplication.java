package com.obvono.learningtools;

import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import io.branch.referral.Branch;

import unnamed.AppModule;
import unnamed.ApplicationComponent;
import unnamed.DaggerApplicationComponent;
import unnamed.ProblemSubject;
import unnamed.QotDNotificationScheduler;
import unnamed.QuestionOfTheDayManager;
import unnamed.SubjectRepository;
import unnamed.Tutor;

/**
 * The application: holds the injection root and the app-wide settings.
 */
public class LearningToolsApplication extends Application {
    /** Uses (app starts) after which a guest is asked to create an account. */
    public static final int UPGRADE_USAGE_COUNT = 5;
    private static final String KEY_USAGE_COUNT = "usageCount";
    private static LearningToolsApplication instance;
    /** Set once the create-account upsell was shown in this run. */
    public static boolean askedToUpgrade;
    /** Debug switch: user flashcard stacks sync on every visit. */
    private static boolean syncUserFlashcardsAlways;
    /** Debug switch: MathJax rather than KaTeX renders formulas. */
    public boolean useMathJax;
    /** The tutor whose details are shown, handed from the tutor list. */
    public static Tutor currentTutor;
    private static int currentActivityId;

    private ApplicationComponent appComponent;
    private static ProblemSubject currentProblemSubject;
    private QuestionOfTheDayManager qotdManager;
    private QotDNotificationScheduler qotdScheduler;

    public static LearningToolsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Branch.getAutoInstance(this);
        appComponent = DaggerApplicationComponent.builder().appModule(new AppModule(this)).build();
        setUsageCount(getUsageCount() + 1);
    }

    public static int getUsageCount() {
        return instance.getPreferences().getInt(KEY_USAGE_COUNT, 0);
    }

    public static void setUsageCount(int count) {
        instance.getPreferences().edit().putInt(KEY_USAGE_COUNT, count).apply();
    }

    public static boolean isSyncUserFlashcardsAlways() {
        return syncUserFlashcardsAlways;
    }

    public static void setSyncUserFlashcardsAlways(boolean always) {
        syncUserFlashcardsAlways = always;
    }

    /** Forgets the subject used most recently in this run. */
    public static void clearMru() {
        currentProblemSubject = null;
    }

    /** The uses before the next upsell are counted afresh. */
    public static void onAskToUpgradeShown() {
        setUsageCount(0);
    }

    public ApplicationComponent getAppComponent() {
        return appComponent;
    }

    @SuppressWarnings("deprecation")
    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /** The newest last known location of the enabled providers, or null. The caller holds the location permission. */
    @SuppressWarnings("MissingPermission")
    public Location getLastLocation() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
        }
        return best;
    }

    /** The tool (section) the user is in, as the tools' screens report it. */
    public static void setCurrentActivityId(int id) {
        currentActivityId = id;
    }

    /** True where lists show no text when they are empty. */
    public static boolean isEmptyTextHidden() {
        return false;
    }

    /** True in an app made for one subject area, which offers its subjects in a SubjectSelector. */
    public static boolean usesSubjectSelector() {
        return false;
    }

    /** How many problem subjects are stored. */
    public static int getSubjectCount() {
        return instance.getAppComponent().subjectRepository().getSubjectCount();
    }

    /** Remembers the subject for the next start. */
    public static void setLastProblemSubject(ProblemSubject subject) {
        instance.getAppComponent().subjectRepository().selectSubject(subject.getId());
    }

    /** The subject the subject screens work on while the app runs. */
    public static void setCurrentProblemSubject(ProblemSubject subject) {
        currentProblemSubject = subject;
    }

    /** The current subject, else the one remembered from before, else null. */
    public static ProblemSubject getLastProblemSubject() {
        if (currentProblemSubject != null) return currentProblemSubject;
        SubjectRepository subjects = instance.getAppComponent().subjectRepository();
        long id = subjects.getLastSubjectId();
        return id < 0 ? null : subjects.getSubject(id);
    }

    /** Adds to the user's points for finished tests. */
    public static void addPoints(int points) {
        SharedPreferences prefs = instance.getPreferences();
        prefs.edit().putInt("points", prefs.getInt("points", 0) + points).apply();
    }

    public QuestionOfTheDayManager getQotdManager() {
        if (qotdManager == null) qotdManager = new QuestionOfTheDayManager(this);
        return qotdManager;
    }

    public QotDNotificationScheduler getQotdScheduler() {
        if (qotdScheduler == null) qotdScheduler = new QotDNotificationScheduler(this);
        return qotdScheduler;
    }
}
