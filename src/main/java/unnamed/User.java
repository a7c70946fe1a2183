/*
 * A plain record of the signed-in account that UserInitializer turns into JSON and back with Gson.
 * Only registered decides guest status: isGuest is its negation.
 */
package unnamed;

/**
 * The signed-in user, a guest until registered.
 */
public class User {
    /**
     * Gson reads and writes these fields by their names, so renaming one changes the JSON record
     * kept in SharedPreferences.
     */
    private long id;
    private String uid;
    private String email;
    private String firstName;
    private String lastName;
    private boolean registered;
    private String recruitUrl;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getUid() { return uid; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public String getFirstName() { return firstName; }

    public void setFirstName(String firstName) { this.firstName = firstName; }

    public String getLastName() { return lastName; }

    public void setLastName(String lastName) { this.lastName = lastName; }

    public boolean isRegistered() { return registered; }

    public void setRegistered(boolean registered) { this.registered = registered; }

    public boolean isGuest() { return !registered; }

    /** The web page where a user signs up as a tutor, or null. */
    public String getRecruitUrl() { return recruitUrl; }
}
