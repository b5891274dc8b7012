/*
 * Polls a condition for up to ten seconds, advancing the main looper by 50 ms and sleeping 20 ms
 * between checks so both main-thread tasks and background threads can make progress; past the
 * deadline the test fails with "timed out".
 */
package com.dormeto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits for work on other threads (network, Picasso) while running the main looper. */
public final class Await {
    private Await() {
    }

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
