package com.syveren.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The background pool for blocking work (P2P and LAN calls); it grows as tasks wait.
 */
public class ThreadPoolUtil {

    private static final ThreadPoolUtil INSTANCE = new ThreadPoolUtil();

    /**
     * Makes a new thread whenever none is idle, with no upper bound; idle threads end after 60
     * seconds.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static ThreadPoolUtil getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }

    public Future<?> submit(Runnable task) {
        // Here a task's exception is kept in the Future; through execute it reaches the thread's
        // uncaught-exception handler.
        return pool.submit(task);
    }
}
