package com.briberex.co;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import backend.Backend;

/** Shared by the tests: the stand-in backend behind the JVM's http proxy, and waiting on the main looper. */
public final class Harness {

    private static Backend backend;

    private Harness() {
    }

    /** Starts the backend once and points every plain http host at it. */
    public static synchronized Backend backend() throws Exception {
        if (backend == null) {
            backend = Backend.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(backend.port()));
            System.clearProperty("http.nonProxyHosts");
        }
        return backend;
    }

    /** Runs the main looper until cond holds; fails after about 10 s. */
    public static void idleUntil(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not met within 10 s");
    }
}
