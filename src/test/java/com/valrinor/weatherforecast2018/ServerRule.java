package com.valrinor.weatherforecast2018;

import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/**
 * Starts the local server for a test and points the app's settings at it (LocalServer.start),
 * and lets a test run the main looper until the server's answers have been handled.
 */
public class ServerRule extends ExternalResource {
    private LocalServer server;

    @Override
    protected void before() throws Throwable {
        server = LocalServer.start(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        server.stop();
        AppBase.getInstance().getRequestQueue().stop();
    }

    public LocalServer get() {
        return server;
    }

    /** Runs the main looper, waiting for posts from other threads, until the condition holds (10 s at most). */
    public void runUntil(BooleanSupplier condition) {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 10000;
        looper.idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("The app did not get its answer in time");
            }
            looper.poll(100);
            looper.idle();
        }
    }
}
