package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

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
     * ("qotdEnableNotifications", the switch of the settings screen).
     */
    public static void save(UserPreferences userPreferences, SharedPreferences settings) {
        if (userPreferences.prefs.contains("qotdNotificationsAllowed")) {
            settings.edit().putBoolean("qotdEnableNotifications",
                    userPreferences.prefs.getBoolean("qotdNotificationsAllowed", false)).apply();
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

    public String getZipCode() {
        return prefs.getString("zipCode", "");
    }

    public void setZipCode(String zipCode) {
        prefs.edit().putString("zipCode", zipCode).apply();
    }

    public long getSelectedSubjectId() {
        return prefs.getLong("selectedSubjectId", 0);
    }
}
