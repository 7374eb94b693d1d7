/*
 * Submits named tasks to one cached thread pool, whose daemon threads are numbered cmgamesdk-1,
 * cmgamesdk-2 and so on. While a task runs, its thread takes the task's name and gets its old name
 * back afterwards, so a thread dump shows which task is running. The pool grows on demand and
 * reuses idle threads.
 */
package com.cmcm.cmgame.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the SDK's background work on a shared thread pool; each task names its thread.
 */
public class ThreadHelper {

    private static final AtomicInteger COUNT = new AtomicInteger();

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "cmgamesdk-" + COUNT.incrementAndGet());
            // Daemon threads do not keep the process's JVM alive at exit.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(final NamedTask task) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Thread current = Thread.currentThread();
                String oldName = current.getName();
                current.setName("cmgamesdk-" + task.getName());
                try {
                    task.run();
                } finally {
                    current.setName(oldName);
                }
            }
        });
    }

    public abstract static class NamedTask implements Runnable {
        public abstract String getName();
    }
}
