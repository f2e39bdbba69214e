package com.caldetro.colortattoosonphoto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import tattooapi.TattooApiServer;

/**
 * Runs the tattoo API stand-in from stubs/ for each test. AsyncTasks run their background work at
 * once; their results wait on the main looper, as on a device, until the test idles it.
 */
public class TattooApi extends ExternalResource {

    public TattooApiServer server;

    @Override
    protected void before() throws IOException {
        // Port 0 takes a free port; start points the HTTP proxy properties at it.
        server = TattooApiServer.start(0);
        // Background work runs inline, inside execute; only the result delivery waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Override
    protected void after() {
        server.stop();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on, for Picasso's batched deliveries, until done. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds: about 2 s of real sleep, which lets Picasso's threads finish, and 25
        // s of looper time.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // Fails the test when the condition never becomes true.
        assertTrue(done.getAsBoolean());
    }
}
