// Stand-in for the GeekThread library's pools (com.geek.thread.GeekThreadPools), which no registry
// serves: the Runnable runs on a plain shared thread pool.
package com.geek.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class GeekThreadPools {

    private static final int POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());
    private static final ThreadPoolExecutor POOL;

    static {
        final AtomicInteger count = new AtomicInteger();
        POOL = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "GeekThread-" + count.incrementAndGet());
                // Pool threads never keep the process alive on their own.
                thread.setDaemon(true);
                return thread;
            }
        });
        POOL.allowCoreThreadTimeOut(true);
    }

    public static void executeWithGeekThreadPool(Runnable runnable) {
        POOL.execute(runnable);
    }
}
