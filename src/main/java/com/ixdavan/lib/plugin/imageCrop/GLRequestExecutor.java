/*
 * Runs submitted tasks on one process-wide pool of 15 fixed threads; extra tasks wait in the
 * pool's queue until a thread frees.
 */
package com.ixdavan.lib.plugin.imageCrop;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GLRequestExecutor {

    private static final int THREAD_NUMBER = 15;

    private static ExecutorService threadPool = Executors
            .newFixedThreadPool(THREAD_NUMBER);

    public static void doAsync(Runnable command) {
        threadPool.execute(command);
    }

}
