package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvono.learningtools.LearningToolsApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's own per-install values (SharedPreferences file "LAPPUserPrefs"): the signed-in account,
 * the question-of-the-day prompt state and the other screens' remembered choices.
 */
@Singleton
public class UserPreferences {
    public static final String FILE = "LAPPUserPrefs";

    private final SharedPreferences prefs;

    @Inject
    public UserPreferences(Context context) {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Copies the notification choice of the question-of-the-day prompt to the app's settings
     * ("qotdEnableNotifications", the switch of the settings screen) and sets the reminder's alarm.
     */
    public static void save(UserPreferences userPreferences, SharedPreferences settings) {
        if (userPreferences.prefs.contains("qotdNotificationsAllowed")) {
            settings.edit().putBoolean("qotdEnableNotifications",
                    userPreferences.prefs.getBoolean("qotdNotificationsAllowed", false)).apply();
            scheduleQotdNotification(userPreferences, LearningToolsApplication.getInstance().getQotdManager());
        }
    }

    public boolean hasShownQotdPrompt() {
        return prefs.getBoolean("hasShownQotdPrompt", false);
    }

    public void setHasShownQotdPrompt(boolean shown) {
        prefs.edit().putBoolean("hasShownQotdPrompt", shown).apply();
    }

    public void setQotdNotificationsAllowed(boolean allowed) {
        prefs.edit().putBoolean("qotdNotificationsAllowed", allowed).apply();
    }

    public boolean getPromoEnabledSubjectsExist() {
        return prefs.getBoolean("promoEnabledSubjectsExist", false);
    }

    public void setPromoEnabledSubjectsExist(boolean exist) {
        prefs.edit().putBoolean("promoEnabledSubjectsExist", exist).apply();
    }

    public void setUserId(long userId) {
        prefs.edit().putLong("userId", userId).apply();
    }

    public void setUserName(String userName) {
        prefs.edit().putString("userName", userName).apply();
    }

    public void setRegister(boolean register) {
        prefs.edit().putBoolean("register", register).apply();
    }

    /** Whether the account signed in last is a registered one (not a guest's). */
    public boolean isRegister() {
        return prefs.getBoolean("register", false);
    }

    public String getZipCode() {
        return prefs.getString("zipCode", "");
    }

    public void setZipCode(String zipCode) {
        prefs.edit().putString("zipCode", zipCode).apply();
    }

    public long getSelectedSubjectId() {
        return prefs.getLong("selectedSubjectId", 0);
    }

    // Rate-us prompt state, per user: when the prompt may show next, when it last showed, how often
    // it showed and was dismissed, and whether the user opted out or rated.

    public long getRateUsPromptTime(long userId) { return prefs.getLong("rateUsPromptTime." + userId, 0); }

    public void setRateUsPromptTime(long userId, long time) { prefs.edit().putLong("rateUsPromptTime." + userId, time).apply(); }

    public void setRateUsLastPromptTime(long userId, long time) { prefs.edit().putLong("rateUsLastPromptTime." + userId, time).apply(); }

    public int getRateUsPromptCount(long userId) { return prefs.getInt("rateUsPromptCount." + userId, 0); }

    public void setRateUsPromptCount(long userId, int count) { prefs.edit().putInt("rateUsPromptCount." + userId, count).apply(); }

    public int getRateUsDismissCount(long userId) { return prefs.getInt("rateUsDismissCount." + userId, 0); }

    public void setRateUsDismissCount(long userId, int count) { prefs.edit().putInt("rateUsDismissCount." + userId, count).apply(); }

    public boolean isRateUsOptedOut(long userId) { return prefs.getBoolean("rateUsOptedOut." + userId, false); }

    public void setRateUsOptedOut(long userId, boolean optedOut) { prefs.edit().putBoolean("rateUsOptedOut." + userId, optedOut).apply(); }

    public boolean isRateUsRated(long userId) { return prefs.getBoolean("rateUsRated." + userId, false); }

    public void setRateUsRated(long userId, boolean rated) { prefs.edit().putBoolean("rateUsRated." + userId, rated).apply(); }

    /** The score last given in the recommend prompt. */
    public void setUserRating(int score) { prefs.edit().putInt("UserRating", score).apply(); }

    /** True once the user answered the tutor recruitment offer for good. */
    public boolean hasRecruitState(long userId) {
        return prefs.contains("recruitState." + userId);
    }

    public void setRecruitState(long userId, boolean recruited) {
        prefs.edit().putBoolean("recruitState." + userId, recruited).apply();
    }

    // The Debug screen's screenshot data: the subject and the practice test it synced last.

    public long getProblemSubjectId() { return prefs.getLong("problemSubjectId", -1); }

    public void setProblemSubjectId(long id) { prefs.edit().putLong("problemSubjectId", id).apply(); }

    public void setProblemSubjectName(String name) { prefs.edit().putString("problemSubjectName", name).apply(); }

    public long getScreenshotSyncId() { return prefs.getLong("screenshotSyncId", 0); }

    public void setScreenshotSyncId(long id) { prefs.edit().putLong("screenshotSyncId", id).apply(); }

    public String getScreenshotSyncName() { return prefs.getString("screenshotSyncName", null); }

    public void setScreenshotSyncName(String name) { prefs.edit().putString("screenshotSyncName", name).apply(); }

    /** Debug's switch: the question-of-the-day reminder every minute. */
    public boolean isQotdNotifyEnabled() {
        return prefs.getBoolean("qotdNotifyEveryMinute", false);
    }

    public void setQotdNotifyEnabled(boolean enabled) {
        prefs.edit().putBoolean("qotdNotifyEveryMinute", enabled).apply();
    }

    /** Sets the reminder's alarm for Debug's switch and the settings. */
    public static void scheduleQotdNotification(UserPreferences userPreferences, QuestionOfTheDayManager manager) {
        manager.schedule(userPreferences.isQotdNotifyEnabled());
    }
}
