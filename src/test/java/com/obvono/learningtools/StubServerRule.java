package com.obvono.learningtools;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;

import stubs.StubServer;
import unnamed.AuthSession;
import unnamed.NetworkSettings;
import unnamed.Session;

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
}
