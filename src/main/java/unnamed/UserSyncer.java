/*
 * Refreshes a user through two chained server calls: the user record first, then that user's test
 * results. Each is stored as it arrives, and the SyncRepository callback hears success only after
 * both have succeeded. A failure in either call goes to the same error callback.
 */
package unnamed;

import java.util.Arrays;

import javax.inject.Inject;

/**
 * Brings the signed-in user's record and test results up to date with the server, for
 * SyncRepository<User>.
 */
public class UserSyncer implements SyncRepository.Syncer<User> {
    private final ApiClient apiClient;
    private final UserInitializer userInitializer;
    private final TestResultsRepository testResultsRepository;

    @Inject
    public UserSyncer(ApiClient apiClient, UserInitializer userInitializer, TestResultsRepository testResultsRepository) {
        this.apiClient = apiClient;
        this.userInitializer = userInitializer;
        this.testResultsRepository = testResultsRepository;
    }

    @Override
    public String key(User user) {
        // Same "user." + id form as the preference key UserInitializer keeps the record under.
        return "user." + user.getId();
    }

    @Override
    public void sync(User user, final SyncRepository.Callback<User> callback) {
        final ApiClient.ErrorCallback error = SyncRepository.errorCallback(callback);
        apiClient.get("users/" + user.getId(), User.class, new ApiClient.SuccessCallback<User>() {
            @Override
            public void onSuccess(final User synced) {
                // The stored record stays even if the results request below fails.
                userInitializer.storeUser(synced);
                // Uses the id of the record the server returned, not of the one passed in.
                apiClient.get("users/" + synced.getId() + "/results", TestResult[].class, new ApiClient.SuccessCallback<TestResult[]>() {
                    @Override
                    public void onSuccess(TestResult[] results) {
                        testResultsRepository.storeResults(Arrays.asList(results));
                        callback.onSuccess(synced);
                    }
                }, error);
            }
        }, error);
    }
}
