package com.dravivan.sdklib.yueyunsdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's background threads for short jobs off the main thread (database reads, file work):
 * a fixed pool for jobs that may run side by side, and a single thread for jobs that must run one
 * after another in the order they were handed in. The threads are daemons; a job's exception is
 * logged and does not stop its pool.
 */
public final class ThreadPoolManager {
    private static final int FIXED_POOL_SIZE = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));

    private static ThreadPoolManager sInstance;

    private final ExecutorService fixedPool = Executors.newFixedThreadPool(FIXED_POOL_SIZE, factory("pool-fixed"));
    private final ExecutorService singlePool = Executors.newSingleThreadExecutor(factory("pool-single"));

    private ThreadPoolManager() {
    }

    public static synchronized ThreadPoolManager getIns() {
        if (sInstance == null) {
            sInstance = new ThreadPoolManager();
        }
        return sInstance;
    }

    /** Runs the job on one of the fixed pool's threads. */
    public void executeInFixedPool(Runnable runnable) {
        fixedPool.execute(guard(runnable));
    }

    /** Runs the job on the single thread, after every job handed in there before it. */
    public void executeInSiglePool(Runnable runnable) {
        singlePool.execute(guard(runnable));
    }

    private static Runnable guard(final Runnable runnable) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    YLog.e(e);
                }
            }
        };
    }

    private static ThreadFactory factory(final String name) {
        return new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }
}
