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
    private static LearningToolsApplication instance;

    private ApplicationComponent appComponent;

    public static LearningToolsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appComponent = DaggerApplicationComponent.builder().appModule(new AppModule(this)).build();
    }

    public ApplicationComponent getAppComponent() {
        return appComponent;
    }

    @SuppressWarnings("deprecation")
    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }
}
