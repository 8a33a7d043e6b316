package com.miui.common.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work on background threads or on the main thread. Background work goes to a pool that
 * grows as needed and lets idle threads end; main-thread work is posted to a handler on the main
 * looper, so it always runs after the caller returns.
 */
public class ThreadUtils {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private static final ExecutorService sBackgroundPool = Executors.newCachedThreadPool(new NamedThreadFactory("bg"));

    /**
     * One thread only waits out the delays; the work itself is handed to the background pool.
     */
    private static final ScheduledExecutorService sDelayScheduler =
            Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("delay"));

    public static void execute(Runnable runnable) {
        sBackgroundPool.execute(runnable);
    }

    public static void executeDelayed(final Runnable runnable, int delayMillis) {
        sDelayScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                execute(runnable);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    public static void runOnMainThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, int delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Drops the runnable's main-thread runs that are still waiting; one already running goes on.
     */
    public static void removeFromUiThread(Runnable runnable) {
        sMainHandler.removeCallbacks(runnable);
    }

    /**
     * Throws IllegalStateException when called off the main thread.
     */
    public static void ensureUiThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("must be called on the UI thread, not on "
                    + Thread.currentThread().getName());
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger count = new AtomicInteger();
        private final String prefix;

        NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ThreadUtils-" + prefix + "-" + count.incrementAndGet());
            // Daemon threads do not keep the process alive once the app's own threads end.
            thread.setDaemon(true);
            return thread;
        }
    }
}
