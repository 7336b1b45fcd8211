/*
 * Gives every test a running backend, a wait that pumps the main looper, unique mobile numbers and
 * a sign-in that skips the screens. The static initializer runs once, when the class is first
 * loaded, so the backend and its address are ready before any test. server and seq are static and
 * shared by every test in the run.
 */
package org.melvevan.huipiao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.zalritor.api.CallBack;

import java.util.function.BooleanSupplier;

import backend.Backend;

import org.junit.runner.RunWith;
import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.types.UserResponse;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stubs/ backend once for the test JVM's sandbox and points the app's Client at it,
 * before any app class reads its base address.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final Backend server;
    private static int seq;

    static {
        try {
            // Port 0 lets the system pick a free port; baseUrl reports the one it chose.
            server = Backend.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // Set in the static initializer, before any test runs, so app code that reads this
        // property sees the backend.
        System.setProperty("huipiao.base_url", server.baseUrl());
    }

    /** Runs the main looper until the condition holds: the app's callbacks arrive through it. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked first, so one that already holds returns with no idle; each
        // pass runs queued main-thread work and then sleeps 20 ms, for up to 15 s.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Fails the test, rather than returning quietly, once the deadline passes.
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** A mobile number no test has used in this run. */
    protected static String newMobile() {
        // Time in 10 ms units plus seq, kept to nine digits and zero-padded after "13". For
        // example, a remainder of 42 gives "13000000042", eleven digits. seq keeps calls within
        // one tick apart.
        return String.format("13%09d", (System.currentTimeMillis() / 10 + seq++) % 1000000000L);
    }

    /** A new user registered through the app's Api with the code the server issued, kept as the session; returns its mobile. */
    protected static String signIn() {
        String m = newMobile();
        new Api(new CallBack() {
            public void onSuccess(String r) {
            }
        }).captcha(m, "register");
        waitUntil(() -> server.smsCode(m) != null);
        // A one-element array, because the callback can only capture effectively final locals.
        String[] token = new String[1];
        new Api(new CallBack() {
            public void onSuccess(String r) {
                token[0] = new Gson().fromJson(r, UserResponse.class).access_token;
            }
        }).signup(server.smsCode(m), "", "pw123", m);
        waitUntil(() -> token[0] != null);
        ((MainApplication) RuntimeEnvironment.getApplication()).setPreference("local.token", token[0]);
        return m;
    }
}
