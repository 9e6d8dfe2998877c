package com.brasadex.elliscar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Lets the main looper run while the backend answers on Volley's threads.
 */
public final class Wait {

    private Wait() {
    }

    /** Runs the main looper until the condition holds, for at most 30 s (a loaded machine answers late). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!sleep()) {
                return;
            }
        }
        assertTrue("condition not met in 30 s", condition.getAsBoolean());
    }

    /** Runs the main looper for the given real time, so that requests sent meanwhile are answered. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && sleep()) {
        }
    }

    private static boolean sleep() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
