package com.obvono.learningtools;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;

import stubs.StubServer;
import unnamed.ApiClient;
import unnamed.AuthSession;
import unnamed.NetworkSettings;
import unnamed.Session;
import unnamed.User;

/**
 * Test helper: runs the web API stand-in (stubs/) on a free loopback port for one test, points the
 * app's base address at it, and starts each test signed out with the network switches reset.
 */
public class StubServerRule extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() throws Exception {
        server = new StubServer(0).start();
        NetworkSettings.setBaseUrl(server.getBaseUrl());
        NetworkSettings.unauthorized = false;
        AuthSession.setToken(null);
        Session.setCurrentUser(null);
        Session.setUserId(0);
    }

    @Override
    protected void after() {
        server.stop();
        NetworkSettings.setBaseUrl(null);
    }

    /** Runs the main looper (where Volley answers) until the condition holds; fails after 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Signs in on the stand-in and makes that user current, as the start-up chain does. */
    public static User signIn(String email, String password) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        final AuthSession[] session = new AuthSession[1];
        new ApiClient().post("auth/signin", body, AuthSession.class, r -> session[0] = (AuthSession) r, null);
        await(() -> session[0] != null);
        AuthSession.setToken(session[0].token);
        final User[] user = new User[1];
        new ApiClient().get("users/" + session[0].userId, User.class, r -> user[0] = (User) r, null);
        await(() -> user[0] != null);
        Session.setCurrentUser(user[0]);
        return user[0];
    }
}
