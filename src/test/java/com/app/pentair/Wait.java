package com.app.pentair;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Waiting for the app under Robolectric's paused main looper: sockets, discovery and AsyncTasks
 * run on real threads and post to the main looper, and the app's timers are delayed posts there.
 */
public final class Wait {
    private Wait() {
    }

    /**
     * Runs the main looper every 20 ms, its clock moving along with real time, until done; fails
     * after the given real seconds.
     */
    public static void until(String what, int seconds, BooleanSupplier done) throws InterruptedException {
        long deadline = System.nanoTime() + seconds * 1000000000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > deadline)
                fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
