/*
 * Two helpers for tests that wait on background work: until polls a condition while advancing the
 * paused main looper, and onWorker runs one call on a fresh single thread and hands back its
 * result.
 */
package com.melmetor.cbnradio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** Runs the main looper while the app's background threads (Volley, Room, AsyncTask) work. */
public final class Waits {
    private Waits() {
    }

    /**
     * Fails the test after 20 seconds of wall-clock time; each round advances the main looper's
     * clock by 100 ms so posted and delayed messages run, then sleeps 20 ms so other threads can
     * progress. The condition is checked before any idling, so one that is already true returns at
     * once.
     */
    public static void until(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Room refuses the main thread, which is the test thread here. */
    public static <T> T onWorker(Callable<T> call) {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            // get blocks until the call ends; anything it throws arrives wrapped in
            // ExecutionException and is rethrown as an AssertionError that fails the test.
            return worker.submit(call).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            worker.shutdown();
        }
    }
}
