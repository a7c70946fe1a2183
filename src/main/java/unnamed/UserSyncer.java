package unnamed;

import javax.inject.Inject;

/**
 * Brings the signed-in user's record up to date with the server, for SyncRepository<User>.
 */
public class UserSyncer implements SyncRepository.Syncer<User> {
    private final ApiClient apiClient;
    private final UserInitializer userInitializer;

    @Inject
    public UserSyncer(ApiClient apiClient, UserInitializer userInitializer) {
        this.apiClient = apiClient;
        this.userInitializer = userInitializer;
    }

    @Override
    public String key(User user) {
        return "user." + user.getId();
    }

    @Override
    public void sync(User user, final SyncRepository.Callback<User> callback) {
        apiClient.get("users/" + user.getId(), User.class, new ApiClient.SuccessCallback<User>() {
            @Override
            public void onSuccess(User synced) {
                userInitializer.storeUser(synced);
                callback.onSuccess(synced);
            }
        }, new ApiClient.ErrorCallback() {
            @Override
            public void onUnauthorized() {
                callback.onUnauthorized();
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }
}
