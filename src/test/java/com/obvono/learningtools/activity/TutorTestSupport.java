package com.obvono.learningtools.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.StubServerRule;

import unnamed.ApiClient;
import unnamed.AuthSession;
import unnamed.EventBusHelper;
import unnamed.Session;
import unnamed.SubjectLoader;
import unnamed.SubjectStore;
import unnamed.User;

/**
 * Test helper for the find-a-tutor screens: signs in on the stand-in and loads its subjects the
 * way the start-up does.
 */
final class TutorTestSupport {
    private TutorTestSupport() { }

    /** A registered user (the seed account) or a new guest. */
    static void signIn(boolean registered) throws Exception {
        final AuthSession[] reply = new AuthSession[1];
        JsonObject body = new JsonObject();
        body.addProperty("email", "student@example.com");
        body.addProperty("password", "learning123");
        new ApiClient().post(registered ? "auth/signin" : "auth/guest", registered ? body : null, AuthSession.class,
                r -> reply[0] = (AuthSession) r, null);
        StubServerRule.await(() -> reply[0] != null);
        AuthSession.setToken(reply[0].token);
        User user = new User();
        user.setId(reply[0].userId);
        user.setRegistered(registered);
        user.setFirstName("Sam");
        user.setLastName("Lee");
        user.setEmail(registered ? "student@example.com" : null);
        Session.setCurrentUser(user);
    }

    static void loadSubjects() throws Exception {
        SubjectStore store = new SubjectStore(LearningToolsApplication.getInstance());
        new SubjectLoader(new ApiClient(), store, new EventBusHelper()).load(null);
        StubServerRule.await(() -> !store.query(false, null, null, null, null, null, null).toBlocking().first().isEmpty());
        store.close();
    }

    /** ButterKnife's click listeners take the next click only once the main looper has run. */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
