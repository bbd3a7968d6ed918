/*
 * Hands runnables to a shared cached thread pool, which reuses idle threads and creates new ones
 * as needed; no order between tasks is kept.
 */
package com.norvivel.core.services;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread.
 */
public class KJAsyncTask {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
