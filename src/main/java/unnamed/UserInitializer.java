package unnamed;

import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes the signed-in user current: the user record kept from the last load, or else the one the
 * server gives. The outcome goes out on the event bus as a SyncEvent (the user) or a StatusEvent.
 */
@Singleton
public class UserInitializer {
    public static final int STATUS_UNAUTHORIZED = 1;
    public static final int STATUS_ERROR = 2;

    /** The user is current; data is the user. */
    public static class SyncEvent {
        public final User data;

        public SyncEvent(User data) {
            this.data = data;
        }
    }

    public static class StatusEvent {
        public final int status;
        public final String message;

        public StatusEvent(int status, String message) {
            this.status = status;
            this.message = message;
        }
    }

    private final ApiClient apiClient;
    private final EventBusHelper eventBus;
    private final SharedPreferences preferences;
    private final UserPreferences userPreferences;

    @Inject
    public UserInitializer(ApiClient apiClient, EventBusHelper eventBus, SharedPreferences preferences,
                           UserPreferences userPreferences) {
        this.apiClient = apiClient;
        this.eventBus = eventBus;
        this.preferences = preferences;
        this.userPreferences = userPreferences;
    }

    /** A kept record that disagrees with the account signed in (a guest who registered since) is not reused. */
    public void initialize(final long userId) {
        String kept = preferences.getString("user." + userId, null);
        User user = kept == null ? null : ApiClient.GSON.fromJson(kept, User.class);
        if (user != null && user.isRegistered() == userPreferences.isRegister()) {
            Session.setCurrentUser(user);
            eventBus.post(new SyncEvent(user));
            return;
        }
        apiClient.get("users/" + userId, User.class, new ApiClient.SuccessCallback<User>() {
            @Override
            public void onSuccess(User user) {
                storeUser(user);
                eventBus.post(new SyncEvent(user));
            }
        }, new ApiClient.ErrorCallback() {
            @Override
            public void onUnauthorized() {
                eventBus.post(new StatusEvent(STATUS_UNAUTHORIZED, null));
            }

            @Override
            public void onError(String message) {
                eventBus.post(new StatusEvent(STATUS_ERROR, message));
            }
        });
    }

    public User getUser() {
        return Session.getCurrentUser();
    }

    /** Keeps the user record for the next start and makes it current. */
    public void storeUser(User user) {
        preferences.edit().putString("user." + user.getId(), ApiClient.GSON.toJson(user)).apply();
        Session.setCurrentUser(user);
    }
}
