package com.lanlavo.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper while other threads work. */
public final class Loop {

    /** until(done, 10000). */
    public static boolean until(BooleanSupplier done) throws InterruptedException {
        return until(done, 10000);
    }

    /**
     * Runs the main looper, its clock going with the real one, until done holds or the time is
     * up, and tells whether it holds.
     */
    public static boolean until(BooleanSupplier done, long millis) throws InterruptedException {
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}
