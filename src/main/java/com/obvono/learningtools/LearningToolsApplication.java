package com.obvono.learningtools;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import unnamed.AppModule;
import unnamed.ApplicationComponent;
import unnamed.DaggerApplicationComponent;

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
}
