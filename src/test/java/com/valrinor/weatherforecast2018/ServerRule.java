/*
 * A JUnit rule that pairs LocalServer with Robolectric's paused main looper. before starts the
 * server; after stops it, stops the app's request queue and unregisters every EventBus subscriber;
 * runUntil is how tests wait for the server's answers.
 */
package com.valrinor.weatherforecast2018;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/**
 * Starts the local server for a test and points the app's settings at it (LocalServer.start),
 * and lets a test run the main looper until the server's answers have been handled.
 */
public class ServerRule extends ExternalResource {
    /**
     * Set in before; get returns null before that.
     */
    private LocalServer server;

    @Override
    protected void before() throws Throwable {
        // A new process: no activity of an earlier test has started in it.
        AppBase.activeCount = 0;
        server = LocalServer.start(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        server.stop();
        AppBase.getInstance().getRequestQueue().stop();
        // The next test is a new process: no presenter of this one may hear its events.
        try {
            // EventBus offers no public list of subscribers, so its private typesBySubscriber map
            // is read by reflection; if the field is missing, the test fails with
            // IllegalStateException.
            Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            // The keys are copied first because unregister removes them from that same map.
            for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
                EventBus.getDefault().unregister(subscriber);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public LocalServer get() {
        return server;
    }

    /**
     * Runs the main looper until the condition holds (10 s at most): it waits for posts from other
     * threads, and the looper's clock moves on by 100 ms a turn for the app's delayed work.
     */
    public void runUntil(BooleanSupplier condition) {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        // A wall-clock deadline, kept apart from the looper's own clock.
        long deadline = System.currentTimeMillis() + 10000;
        // Runs what is already queued, so a condition that this makes true returns without
        // waiting.
        looper.idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("The app did not get its answer in time");
            }
            // Blocks for up to 100 ms for messages posted from background threads, such as network
            // answers.
            looper.poll(100);
            // Moves the looper's clock 100 ms and runs tasks that fall due, so work delayed by 500
            // ms runs after five turns.
            looper.idleFor(Duration.ofMillis(100));
        }
    }
}
