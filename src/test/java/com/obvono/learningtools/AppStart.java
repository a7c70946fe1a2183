package com.obvono.learningtools;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start (README): runs the web API stand-in on loopback with the app's address setting
 * pointed at it, lets Robolectric create the application and launch the launcher activity as a
 * device would, runs until the app settles, and writes a PNG of the screen on top.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Rule public StubServerRule stub = new StubServerRule();
    @Rule public AppHost host = new AppHost();

    @Test
    public void start() throws Exception {
        host.launch();
        File png = host.writePng("app-start.png");
        System.out.println("Screen on top: " + host.top().getClass().getName());
        System.out.println("PNG: " + png.getAbsolutePath());
    }
}
