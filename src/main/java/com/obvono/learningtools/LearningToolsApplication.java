package com.obvono.learningtools;

import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import unnamed.AppModule;
import unnamed.ApplicationComponent;
import unnamed.DaggerApplicationComponent;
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
    /** The tutor whose details are shown, handed from the tutor list. */
    public static Tutor currentTutor;

    private ApplicationComponent appComponent;

    public static LearningToolsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appComponent = DaggerApplicationComponent.builder().appModule(new AppModule(this)).build();
        setUsageCount(getUsageCount() + 1);
    }

    public static int getUsageCount() {
        return instance.getPreferences().getInt(KEY_USAGE_COUNT, 0);
    }

    public static void setUsageCount(int count) {
        instance.getPreferences().edit().putInt(KEY_USAGE_COUNT, count).apply();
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

    /** True where lists show no text when they are empty. */
    public static boolean isEmptyTextHidden() {
        return false;
    }
}
