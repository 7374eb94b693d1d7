/*
 * Lazily builds one process-wide thread pool and passes each submitted Runnable to it. getInstance
 * creates the pool on first use with double-checked locking over the volatile field, so all
 * callers share one instance. execute queues work and returns at once without waiting for it to
 * run.
 */
package com.norvinor.website.settings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared background executor: a small pool of daemon threads that runs database
 * writes, file scans and other work off the main thread. Tasks may run concurrently.
 */
public class TaskExecutor {

    private static volatile TaskExecutor instance;

    private final ExecutorService executorService;

    private TaskExecutor() {
        // Pool size is the processor count held between 2 and 4: one core gives 2 threads, three
        // give 3, eight give 4.
        int cores = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
        // Core and maximum size are equal and the queue is unbounded, so extra tasks wait in the
        // queue instead of adding threads, and none is turned away for lack of room.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(cores, cores, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "TaskExecutor#" + count.getAndIncrement());
                // Daemon threads do not keep the process alive when they are the only threads
                // left.
                thread.setDaemon(true);
                return thread;
            }
        });
        // Idle threads, core ones included, end after 30 seconds and are made again when the next
        // task arrives.
        pool.allowCoreThreadTimeOut(true);
        executorService = pool;
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executorService.execute(runnable);
    }
}
