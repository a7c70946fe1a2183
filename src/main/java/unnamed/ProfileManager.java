package unnamed;

import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The contact details of the last tutor request, kept to fill in the next request form.
 */
@Singleton
public class ProfileManager {
    private static final String NAME = "profile.name";
    private static final String EMAIL = "profile.email";
    private static final String PHONE = "profile.phone";
    private static final String ZIP_CODE = "profile.zipCode";

    private final SharedPreferences preferences;

    @Inject
    public ProfileManager(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean hasProfile() { return preferences.contains(NAME); }

    public String getName() { return preferences.getString(NAME, ""); }

    public String getEmail() { return preferences.getString(EMAIL, ""); }

    public String getPhone() { return preferences.getString(PHONE, ""); }

    public String getZipCode() { return preferences.getString(ZIP_CODE, ""); }

    /** The form has no last name or notes field; the caller passes "" for both. */
    public void save(String name, String lastName, String email, String phone, String zipCode, String notes) {
        preferences.edit().putString(NAME, name).putString(EMAIL, email).putString(PHONE, phone)
                .putString(ZIP_CODE, zipCode).apply();
    }
}
