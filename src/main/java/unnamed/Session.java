package unnamed;

/**
 * Who is signed in: the current user's id and, once loaded, the user.
 */
public final class Session {
    public static final String EVENT_ACTION = "com.obvono.learningtools.ONBOARDING_EVENT";
    public static final String EXTRA_PAGE = "page";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_CHOICE = "choice";
    public static final String EXTRA_REASON = "reason";
    public static final String EXTRA_REASON_DETAILS = "reasonDetails";

    private static long userId;
    private static User currentUser;

    private Session() { }

    /** The signed-in user, or null before one is loaded. */
    public static User getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(User user) {
        currentUser = user;
        if (user != null) userId = user.getId();
    }

    /** True while a registered user, not a guest, is signed in. */
    public static boolean isLoggedIn() {
        return currentUser != null && currentUser.isRegistered();
    }

    public static long getCurrentUserId() {
        return userId;
    }

    /** A different id drops the loaded user. */
    public static void setUserId(long id) {
        if (currentUser != null && currentUser.getId() != id) currentUser = null;
        userId = id;
    }
}
