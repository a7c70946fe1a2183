/*
 * Shows the preference screen from R.xml.preferences and keeps the QotD notification in line with
 * it. The fragment stores a default notification time when none is saved and shows the chosen
 * entry's label as the summary. While the fragment is resumed it listens to the default shared
 * preferences. A change to the QotD enable flag or time is tracked, and then
 * QotDNotificationScheduler is told to schedule or cancel.
 */
package com.obvono.learningtools.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;

import unnamed.AnalyticsEvent;
import unnamed.AnalyticsEvent.EventAction;
import unnamed.AnalyticsEvent.EventCategory;
import unnamed.AnalyticsEvent.EventParam;
import unnamed.AnalyticsEvent.EventTarget;
import unnamed.AnalyticsTracker;
import unnamed.Log2;
import unnamed.QotDNotificationScheduler;

/**
 * Home-as-up finishes the activity. All settings live in the nested fragment.
 */
public class LearningPreferencesActivity extends VTActivity
{

    // ----------------------------------------------------------------------------------------
    @Override public void onCreate(Bundle savedInstance)
    {
        setAnalyticsScreen(EventCategory.Settings);        // ----------------------  T R A C K I N G
        super.onCreate(savedInstance);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The fragment replaces android.R.id.content, the window's content area, so no layout is
        // set.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new LearningPreferencesFragment())
                .commit();
    }

    public static class LearningPreferencesFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {
        public ListPreference qotdTimePreference;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            qotdTimePreference = (ListPreference) findPreference("qotdNotificationTime");
            String currentTimeString = qotdTimePreference.getValue();
            // With no saved time, the first entry value is stored as the default, so updateSummary
            // can find a matching entry.
            if (currentTimeString == null) {
                qotdTimePreference.setValue((String) qotdTimePreference.getEntryValues()[0]);
                currentTimeString = qotdTimePreference.getValue();
            }
            updateSummary(currentTimeString);

            // The summary is updated from the incoming value before it is saved. Returning true
            // lets the change be saved.
            qotdTimePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    updateSummary(newValue.toString());
                    return true;
                }
            });
        }

        public final void updateSummary(String value) {
            // The value must be one of the entry values, because findIndexOfValue returns -1 for
            // any other value.
            int selectedIndex = qotdTimePreference.findIndexOfValue(value);
            CharSequence selectedText = qotdTimePreference.getEntries()[selectedIndex];

            qotdTimePreference.setSummary(selectedText);
        }

        @Override
        public void onResume() {
            super.onResume();

            // Registered in onResume and unregistered in onPause, so changes are handled only
            // while the screen is in the foreground.
            getPreferenceManager().getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceManager().getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(this);

            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Log2.debug("onSharedPreferenceChanged: %s", key);
            boolean didMatch = false;
            boolean qotdIsEnabled = sharedPreferences.getBoolean("qotdEnableNotifications", false);
            // The stored time is parsed as an hour number, with "12" when nothing is stored. For
            // example, "18" becomes 18.
            int qotdHourOfDay = Integer.parseInt(sharedPreferences.getString("qotdNotificationTime","12"));
            // Read with a default of 0 and passed as the second argument when scheduling.
            int qotdHourOfDayMinuteGenerationOffset = sharedPreferences.getInt("qotdNotificationDefaultMinuteSmearOffset", 0);

            // Only these two keys lead to tracking and rescheduling. Any other key leaves didMatch
            // false.
            if (key.equals("qotdEnableNotifications")) {
                AnalyticsTracker tracker = LearningToolsApplication.getInstance().getAppComponent().analyticsTracker();
                AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
                builder.setCategory(EventCategory.Settings);
                builder.setAction(EventAction.Info);
                builder.setTarget(qotdIsEnabled ? EventTarget.Enable : EventTarget.Disable);
                builder.addParam(EventParam.Type, "QotD");
                tracker.track(builder.build());
                didMatch = true;
            } else if (key.equals("qotdNotificationTime")) {
                AnalyticsTracker tracker = LearningToolsApplication.getInstance().getAppComponent().analyticsTracker();
                AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
                builder.setCategory(EventCategory.Settings);
                builder.setAction(EventAction.Info);
                builder.addParam(EventParam.Value, qotdHourOfDay);
                builder.addParam(EventParam.Type, "QotD Time");
                tracker.track(builder.build());
                didMatch = true;
            }

            if(didMatch) {
                Log2.debug("qotdIsEnabled: %s, time: %d", qotdIsEnabled ? "true" : "false", qotdHourOfDay);
                QotDNotificationScheduler qotdNotificationScheduler = LearningToolsApplication.getInstance().getQotdScheduler();

                // Both settings are re-read on every matching change. For example, enabled with
                // time "18" and offset 0 gives schedule(18, 0), and a time change while disabled
                // calls cancel again.
                if (qotdIsEnabled) {
                    qotdNotificationScheduler.schedule(qotdHourOfDay, qotdHourOfDayMinuteGenerationOffset);
                } else {
                    qotdNotificationScheduler.cancel();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
