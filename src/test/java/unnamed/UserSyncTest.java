/*
 * Wires the user sync chain by hand and runs it against the stub server: one ApiClient and one
 * preference store shared by a UserInitializer, a SyncRepository over a UserSyncer, and
 * test-result, problem and subject repositories over one ProblemDatabase. Guest sessions come from
 * posting auth/guest and installing the returned token. Listener callbacks are appended to heard
 * as strings, which tests wait on and compare. The tests cover initialization loading the current
 * guest, a sync completing and then not being required again for the same 3600 argument, an
 * unauthorized switch, and the error reported when the server is stopped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserSyncTest {
    @Rule public StubServerRule stub = new StubServerRule();

    private final ApiClient api = new ApiClient();
    private final SharedPreferences prefs = LearningToolsApplication.getInstance().getPreferences();
    private final UserInitializer initializer = new UserInitializer(api, new EventBusHelper(), prefs,
            new UserPreferences(LearningToolsApplication.getInstance()));
    private final ProblemDatabase db = new ProblemDatabase(LearningToolsApplication.getInstance());
    private final SyncRepository<User> repository = new SyncRepository<>(new UserSyncer(api, initializer,
            new TestResultsRepository(db, new ProblemRepository(db, new SubjectRepository(db, api, prefs), api), api)), prefs);
    private final List<String> heard = new ArrayList<>();

    private long signInGuest() throws Exception {
        // A one-element array lets the lambda store the reply, since a lambda can only capture
        // effectively final locals; the await then polls until it is filled.
        final AuthSession[] reply = new AuthSession[1];
        api.post("auth/guest", null, AuthSession.class, r -> reply[0] = (AuthSession) r, null);
        StubServerRule.await(() -> reply[0] != null);
        AuthSession.setToken(reply[0].token);
        return reply[0].userId;
    }

    private void syncUser() throws Exception {
        repository.addListener(new SyncRepository.Listener<User>() {
            @Override
            public void onSyncProgress(int percent) { }

            @Override
            public void onSyncComplete(User user) { heard.add("complete " + user.getId()); }

            @Override
            public void onSyncError(User user, String message) { heard.add("error " + message); }

            @Override
            public void onUnauthorized() { heard.add("unauthorized"); }
        });
        User user = new User();
        user.setId(signInGuest());
        // The sync must be prepared with the user and must report itself required before it runs;
        // after a completed sync the same check with 3600 is expected to be false.
        repository.prepare(new SyncRequest(), user);
        assertTrue(repository.isSyncRequired(3600));
        repository.sync();
        StubServerRule.await(() -> !heard.isEmpty());
    }

    @Test
    public void initializeLoadsTheGuestFromTheServer() throws Exception {
        long id = signInGuest();
        initializer.initialize(id);
        StubServerRule.await(() -> Session.getCurrentUser() != null);
        assertEquals(id, Session.getCurrentUser().getId());
        assertTrue(Session.getCurrentUser().isGuest());
    }

    @Test
    public void syncStoresTheUserAndIsNotRequiredAgainWithinTheHour() throws Exception {
        syncUser();
        assertEquals("complete " + Session.getCurrentUserId(), heard.get(0));
        assertFalse(repository.isSyncRequired(3600));
    }

    @Test
    public void unauthorizedSwitchMakesTheSyncUnauthorized() throws Exception {
        // The switch is set before the sync, so the listener's first entry must be the
        // unauthorized callback rather than a completion.
        NetworkSettings.unauthorized = true;
        syncUser();
        assertEquals("unauthorized", heard.get(0));
    }

    @Test
    public void unreachableServerGivesTheAppsError() throws Exception {
        long id = signInGuest();
        // The server is stopped only after the guest sign-in, so a token exists but the sync
        // cannot reach the server.
        stub.server.stop();
        User user = new User();
        user.setId(id);
        repository.prepare(new SyncRequest(), user);
        repository.addListener(new SyncRepository.Listener<User>() {
            @Override
            public void onSyncProgress(int percent) { }

            @Override
            public void onSyncComplete(User u) { heard.add("complete"); }

            // This listener records the bare message, unlike syncUser's "error " prefix, so
            // heard.get(0) can be compared with the app's no-server string directly.
            @Override
            public void onSyncError(User u, String message) { heard.add(message); }

            @Override
            public void onUnauthorized() { heard.add("unauthorized"); }
        });
        repository.sync();
        StubServerRule.await(() -> !heard.isEmpty());
        assertEquals(LearningToolsApplication.getInstance().getString(R.string.error_no_server), heard.get(0));
    }
}
