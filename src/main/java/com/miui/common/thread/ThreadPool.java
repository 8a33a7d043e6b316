/*
 * Static entry point that sends Runnables to one of four places: a shared dynamic pool, the main
 * thread's Handler, a single lower-priority HandlerThread, or a one-thread scheduled executor.
 * startup must run on the UI thread before the pool, UI or worker methods are used, because those
 * objects are only created there. schedule works without it. In debug builds, tasks are wrapped in
 * ShowExceptionRunnable before they are submitted. shutdown quits the worker looper.
 */
package com.miui.common.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.miui.common.CommonConstants;
import com.mobile.businesshall.common.thread.DynamicThreadPool;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
    private static DynamicThreadPool sDynamicPool;
    /**
     * Single-threaded and created when the class loads, so it is usable before startup.
     */
    private static ScheduledThreadPoolExecutor scheduledPool = new ScheduledThreadPoolExecutor(1);
    private static Handler sUiHandler = null;

    private static HandlerThread sHandlerThread = null;

    private static Handler sWorkerHandler = null;

    public static void runOnPool(final Runnable runnable) {
        if (CommonConstants.IS_DEBUG) {
            sDynamicPool.execute(new ShowExceptionRunnable(runnable));
        } else {
            sDynamicPool.execute(runnable);
        }
    }

    public static Executor getPoolExecutor() { return sDynamicPool; }

    public static void runOnUi(final Runnable runnable) {
        sUiHandler.post(runnable);
    }

    public static void postOnUiDelayed(final Runnable runnable, final int delayMillis) {
        sUiHandler.postDelayed(runnable, delayMillis);
    }

    public static void removeOnUiCallBack(final Runnable runnable) {
        sUiHandler.removeCallbacks(runnable);
    }

    public static void runOnWorker(final Runnable runnable) {
        if (CommonConstants.IS_DEBUG) {
            sWorkerHandler.post(new ShowExceptionRunnable(runnable));
        } else {
            sWorkerHandler.post(runnable);
        }
    }

    public static void postOnWorkerDelayed(final Runnable runnable, final int delayMillis) {
        if (CommonConstants.IS_DEBUG) {
            sWorkerHandler.postDelayed(new ShowExceptionRunnable(runnable), delayMillis);
        } else {
            sWorkerHandler.postDelayed(runnable, delayMillis);
        }
    }

    public static Looper getWorkerLooper() {
        return sHandlerThread.getLooper();
    }

    /**
     * Delay and period are in seconds. For example, a delay of 5 and a period of 60 runs the task
     * 5 s after the call and then every 60 s until the returned future is cancelled. A period of
     * zero or less makes scheduleAtFixedRate throw.
     */
    public static ScheduledFuture<?> schedule(final Runnable runnable, long delaySeconds, long periodSeconds) {
        if (CommonConstants.IS_DEBUG) {
            return scheduledPool.scheduleAtFixedRate(new ShowExceptionRunnable(runnable), delaySeconds, periodSeconds, TimeUnit.SECONDS);
        } else {
            return scheduledPool.scheduleAtFixedRate(runnable, delaySeconds, periodSeconds, TimeUnit.SECONDS);
        }
    }

    public static void startup() {
        ThreadUtils.ensureUiThread();

        // The no-argument LinkedBlockingQueue is unbounded.
        sDynamicPool = new DynamicThreadPool(new LinkedBlockingQueue<Runnable>(), 0, 3, 20);
        // The no-argument Handler binds to the calling thread's looper, which is why
        // ensureUiThread is checked first.
        sUiHandler = new Handler();

        sHandlerThread = new HandlerThread("internal");
        sHandlerThread.setPriority(Thread.NORM_PRIORITY - 1);
        sHandlerThread.start();
        // getLooper waits for the started thread to prepare its looper, so this call must follow
        // start().
        sWorkerHandler = new Handler(sHandlerThread.getLooper());
    }

    public static void shutdown() {
        // Quitting drops queued messages. sWorkerHandler is not cleared, so later posts are
        // accepted by the call but never run.
        sHandlerThread.quit();
    }

    public static Handler getWorkerHandler() {
        return sWorkerHandler;
    }
}
