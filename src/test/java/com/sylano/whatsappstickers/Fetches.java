package com.sylano.whatsappstickers;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app's AsyncTasks on one background thread that a test can wait for.
 */
final class Fetches {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    Fetches() {
        // The app's AsyncTasks run on this executor instead of Robolectric's own.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    /**
     * Waits until the tasks started so far have ended, then runs what they posted to the main thread.
     */
    void await() throws Exception {
        // One thread runs tasks in order, so the empty task ends only after all earlier ones.
        executor.submit(() -> { }).get(30, TimeUnit.SECONDS);
        // Runs what those tasks posted, such as onPostExecute.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
