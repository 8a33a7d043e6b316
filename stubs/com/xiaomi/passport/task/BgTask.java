// Stand-in for the vendor passport SDK's BgTask (com.xiaomi.passport.task), which has no public package: runs work on a
// background thread and hands its result or error to the main thread, unless cancelled first.
package com.xiaomi.passport.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BgTask<T> {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final BgTaskRunnable<T> runnable;
    private volatile SuccessResultRunnable<T> successRunnable;
    private volatile ErrorResultRunnable errorRunnable;
    private Future<?> future;

    public BgTask(BgTaskRunnable<T> runnable, SuccessResultRunnable<T> successRunnable,
            ErrorResultRunnable errorRunnable) {
        this.runnable = runnable;
        this.successRunnable = successRunnable;
        this.errorRunnable = errorRunnable;
    }

    public synchronized void execute() {
        if (future != null) {
            throw new IllegalStateException("already executed");
        }
        future = executor.submit(() -> {
            try {
                final T result = runnable.run();
                mainHandler.post(() -> {
                    SuccessResultRunnable<T> success = successRunnable;
                    if (success != null) {
                        success.run(result);
                    }
                });
            } catch (final Throwable t) {
                mainHandler.post(() -> {
                    ErrorResultRunnable error = errorRunnable;
                    if (error != null) {
                        error.run(t);
                    }
                });
            }
        });
    }

    public synchronized void cancelAndRelease() {
        successRunnable = null;
        errorRunnable = null;
        if (future != null) {
            future.cancel(true);
        }
    }

    public interface BgTaskRunnable<T> {
        T run() throws Throwable;
    }

    public interface SuccessResultRunnable<T> {
        void run(T result);
    }

    public interface ErrorResultRunnable {
        void run(Throwable error);
    }
}
