package org.melvevan.huipiao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import backend.Backend;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the stubs/ backend once for the test JVM's sandbox and points the app's Client at it,
 * before any app class reads its base address.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final Backend server;

    static {
        try {
            server = Backend.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("huipiao.base_url", server.baseUrl());
    }

    /** Runs the main looper until the condition holds: the app's callbacks arrive through it. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }
}
